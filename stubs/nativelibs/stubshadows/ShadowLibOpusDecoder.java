package stubshadows;

import com.obvinor.TCCodec.opensl.LibOpusDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

/**
 * Stand-in for the Opus decoder of the native TCCodecOpenSL library (not to be had here), as a Robolectric
 * shadow named in robolectric.properties: each packet of the stand-in encoder (StandInCodec) becomes its frame
 * of samples at the decoder's rate, handed to the decoder's result().
 */
@Implements( LibOpusDecoder.class )
public class ShadowLibOpusDecoder
{
	private int sampleRate;
	private int channelNum;

	@Implementation
	protected long _create( int sampleRate, int channelNum )
	{
		this.sampleRate = sampleRate;
		this.channelNum = channelNum;
		return sampleRate > 0 ? 1 : 0;
	}

	@Implementation
	protected boolean _decode( long ptr, ByteBuffer data, int size, LibOpusDecoder decoder )
	{
		byte[] packet = StandInCodec.read( data, size );
		return decoder.result( StandInCodec.decode( packet, packet.length, sampleRate, sampleRate, channelNum ) );
	}

	@Implementation
	protected void _close( long ptr )
	{
	}
}
