package stubshadows;

import com.obvinor.TCCodec.OpusEncoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the Opus encoder of the native TCCodec library (not to be had here), as a Robolectric shadow
 * named in robolectric.properties: each whole frame of the PCM it is given becomes one packet of the size
 * that the bitrate allows (StandInCodec), handed to the encoder's result(); a partial frame waits for the
 * next call.
 */
@Implements( OpusEncoder.class )
public class ShadowOpusEncoder
{
	private int sampleRate;
	private int channels;
	private int frameSize;
	private int bitrate;
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

	@Implementation
	protected static void __staticInitializer__()
	{
	}

	@Implementation
	protected long _init( int sampleRate, int channels, int frameSize, int bitrate, int complexity )
	{
		this.sampleRate = sampleRate;
		this.channels = channels;
		this.frameSize = frameSize;
		this.bitrate = bitrate;
		return sampleRate > 0 && channels > 0 && frameSize > 0 ? 1 : 0;
	}

	@Implementation
	protected void _setTargetBitrate( long ptr, int bitrate )
	{
		this.bitrate = bitrate;
	}

	@Implementation
	protected void _encode( long ptr, byte[] pcm, OpusEncoder encoder )
	{
		pending.write( pcm, 0, pcm.length );
		int frameBytes = frameSize * channels * 2;
		byte[] all = pending.toByteArray();
		int used = 0;
		for( ; used + frameBytes <= all.length; used += frameBytes )
		{
			short[] frame = StandInCodec.shorts( java.util.Arrays.copyOfRange( all, used, used + frameBytes ), frameBytes );
			encoder.result( StandInCodec.encode( frame, frameSize, sampleRate, bitrate ) );
		}
		pending.reset();
		pending.write( all, used, all.length - used );
	}

	@Implementation
	protected void _close( long ptr )
	{
	}
}
