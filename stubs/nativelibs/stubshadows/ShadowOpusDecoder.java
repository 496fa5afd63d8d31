package stubshadows;

import com.obvinor.TCCodec.OpusDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Opus decoder of the native TCCodec library (not to be had here), as a Robolectric shadow
 * named in robolectric.properties: each packet of the stand-in encoder (StandInCodec) becomes its frame of
 * 16-bit PCM at the output rate, handed to the decoder's result().
 */
@Implements( OpusDecoder.class )
public class ShadowOpusDecoder
{
	private int sampleRate;
	private int channels;
	private int decodeSampleRate;

	@Implementation
	protected static void __staticInitializer__()
	{
	}

	@Implementation
	protected long _init( int sampleRate, int channels, int decodeSampleRate, int maxFrames )
	{
		this.sampleRate = sampleRate;
		this.channels = channels;
		this.decodeSampleRate = decodeSampleRate;
		return sampleRate > 0 && decodeSampleRate > 0 ? 1 : 0;
	}

	@Implementation
	protected void _decode( long ptr, byte[] packet, OpusDecoder decoder )
	{
		decoder.result( StandInCodec.bytes( StandInCodec.decode( packet, packet.length, decodeSampleRate, sampleRate, channels ) ) );
	}

	@Implementation
	protected void _close( long ptr )
	{
	}
}
