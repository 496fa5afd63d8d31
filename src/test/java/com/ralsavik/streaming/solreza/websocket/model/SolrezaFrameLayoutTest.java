package com.ralsavik.streaming.solreza.websocket.model;

import com.ralsavik.streaming.codec.core.PresentationTimeUs;
import com.ralsavik.streaming.solreza.websocket.message.in.SolrezaImageInMessage;
import com.ralsavik.streaming.solreza.websocket.message.in.SolrezaInBinaryMessageType;
import com.ralsavik.streaming.solreza.websocket.message.in.SolrezaVP8InMessage;
import com.ralsavik.streaming.solreza.websocket.message.in.SolrezaVideoReceiveInMessage;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import okio.ByteString;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The binary frames of the group-live socket as the server reads and writes them: each encoder's tag, its
 * little-endian time (ms since the stream's start) and its exact length; the tags the app reads back.
 */
public class SolrezaFrameLayoutTest
{
	private static final byte[] PAYLOAD = { 9, 8, 7 };
	/** 1500 ms after a start at 1000 ms. */
	private static final PresentationTimeUs AT = new PresentationTimeUs( 2_500_000 );

	@Test
	public void eachEncoderWritesItsTagTimeAndPayloadAndNothingMore()
	{
		assertFrame( new TimestampedPayloadV2Frame(), 0x0F, true, PAYLOAD );
		assertFrame( new TimedPayloadFrame(), 0x03, true, PAYLOAD );
		assertFrame( new TimestampedPayloadFrame(), 0x0E, true, PAYLOAD );
		assertFrame( new RawPayloadFrame(), 0x04, false, PAYLOAD );
		assertFrame( new TimestampOnlyFrame(), 0x14, true, new byte[ 0 ] );
		// Opus: the time, then "OPUS" and the payload's length (int16) before it.
		assertFrame( new HandshakeFrame(), 0x02, true, new byte[] { 'O', 'P', 'U', 'S', 3, 0, 9, 8, 7 } );
	}

	private static void assertFrame( FrameEncoder encoder, int tag, boolean timed, byte[] rest )
	{
		ByteBuffer frame = encoder.encode( PAYLOAD, 1000, AT ).order( ByteOrder.LITTLE_ENDIAN );
		assertEquals( 1 + ( timed ? 4 : 0 ) + rest.length, frame.remaining() );
		assertEquals( tag, frame.get() );
		if( timed )
		{
			assertEquals( 1500, frame.getInt() );
		}
		byte[] out = new byte[ frame.remaining() ];
		frame.get( out );
		assertArrayEquals( rest, out );
	}

	private static ByteString frame( int... bytes )
	{
		byte[] out = new byte[ bytes.length ];
		for( int i = 0; i < bytes.length; i++ )
		{
			out[ i ] = (byte) bytes[ i ];
		}
		return ByteString.of( out );
	}

	@Test
	public void theServersFramesAreReadByTheirTag()
	{
		SolrezaVP8InMessage vp8 = (SolrezaVP8InMessage) SolrezaInBinaryMessageType.Companion.fromBytes( frame( 0x88, 16, 0, 0, 0, 9, 8 ) );
		assertEquals( 16, vp8.getPresentationTimeMillis() );
		assertArrayEquals( new byte[] { 9, 8 }, vp8.getPayload() );
		// The echo of the video frames: their count comes before the time.
		SolrezaVideoReceiveInMessage echo = (SolrezaVideoReceiveInMessage) SolrezaInBinaryMessageType.Companion.fromBytes(
				frame( 0x8a, 30, 0, 0, 0, 0x10, 0x27, 0, 0 ) );
		assertEquals( 30, echo.getFrameCount() );
		assertEquals( 10000, echo.getPresentationTimeMillis() );
		// A still image is all that follows its tag; a JPEG video frame skips its time too.
		assertArrayEquals( new byte[] { 1, 2 }, ( (SolrezaImageInMessage) SolrezaInBinaryMessageType.Companion.fromBytes( frame( 0x89, 1, 2 ) ) ).getPayload() );
		assertArrayEquals( new byte[] { 1, 2 }, ( (SolrezaImageInMessage) SolrezaInBinaryMessageType.Companion.fromBytes( frame( 0x90, 5, 0, 0, 0, 1, 2 ) ) ).getPayload() );
		assertNull( SolrezaInBinaryMessageType.Companion.fromBytes( frame( 0x42, 1 ) ) );
	}
}
