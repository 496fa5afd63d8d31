package com.ralsavik.streaming.html5.websocket.message;

import com.ralsavik.streaming.codec.core.PresentationTimeUs;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The binary frames as the stub's broadcast websocket reads them: length (int32 LE, payload + 5),
 * kind (2 video, 9 audio), timestamp (int32 LE, ms since the encoder started), payload.
 */
public class FrameLayoutTest
{
	private static void assertFrame( ByteBuffer frame, int kind, int timestamp, byte... payload )
	{
		ByteBuffer b = frame.duplicate().order( ByteOrder.LITTLE_ENDIAN );
		assertEquals( payload.length + 9, b.remaining() );
		assertEquals( payload.length + 5, b.getInt() );
		assertEquals( kind, b.get() );
		assertEquals( timestamp, b.getInt() );
		for( byte x : payload )
		{
			assertEquals( x, b.get() );
		}
	}

	@Test
	public void aVideoFrameIsOneFrameStampedFromTheStart()
	{
		RawFrameEncoder video = new RawFrameEncoder();
		// 5.25 s on the clock, the encoder started at 4 s: 1250 ms.
		List<ByteBuffer> frames = video.encodeFrames( new byte[]{ 1, 2, 3 }, 4000, new PresentationTimeUs( 5_250_000 ) );
		assertEquals( 1, frames.size() );
		assertFrame( frames.get( 0 ), 2, 1250, (byte) 1, (byte) 2, (byte) 3 );
		assertTrue( video.encodeFrames( new byte[ 0 ], 4000, new PresentationTimeUs( 5_250_000 ) ).isEmpty() );
	}

	@Test
	public void theAudioStartsWithItsConfigFrameOnce()
	{
		AacFrameEncoder audio = new AacFrameEncoder( 44100, 2 );
		List<ByteBuffer> first = audio.encodeFrames( new byte[]{ 7, 8, 9, 10 }, 1000, new PresentationTimeUs( 1_040_000 ) );
		assertEquals( 2, first.size() );
		// AAC LC, 44.1 kHz (index 4), two channels; timestamp 0.
		assertFrame( first.get( 0 ), 9, 0, (byte) 0x12, (byte) 0x10 );
		assertFrame( first.get( 1 ), 9, 40, (byte) 7, (byte) 8, (byte) 9, (byte) 10 );
		List<ByteBuffer> next = audio.encodeFrames( new byte[]{ 11 }, 1000, new PresentationTimeUs( 1_063_000 ) );
		assertEquals( 1, next.size() );
		assertFrame( next.get( 0 ), 9, 63, (byte) 11 );
	}
}
