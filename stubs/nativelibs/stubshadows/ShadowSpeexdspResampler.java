package stubshadows;

import com.obvinor.TCCodec.opensl.SpeexdspResampler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

/**
 * Stand-in for the Speex DSP resampler of the native TCCodecOpenSL library (not to be had here), as a
 * Robolectric shadow named in robolectric.properties: nearest-sample resampling from the input rate to the
 * output rate, handed to the resampler's result().
 */
@Implements( SpeexdspResampler.class )
public class ShadowSpeexdspResampler
{
	private int inRate;
	private int outRate;
	private int channels;

	@Implementation
	protected long _create( int samplingRate, int outSampleRate, int channelNum, int quarity )
	{
		inRate = samplingRate;
		outRate = outSampleRate;
		channels = Math.max( 1, channelNum );
		return samplingRate > 0 && outSampleRate > 0 ? 1 : 0;
	}

	@Implementation
	protected boolean _changeOutputRate( long ptr, int outSamplingRate )
	{
		outRate = outSamplingRate;
		return outSamplingRate > 0;
	}

	@Implementation
	protected boolean _resample( long ptr, ByteBuffer data, int size, SpeexdspResampler resampler )
	{
		short[] in = StandInCodec.shorts( StandInCodec.read( data, size ), size );
		int frames = (int) ( (long) ( in.length / channels ) * outRate / inRate );
		short[] out = new short[ frames * channels ];
		for( int i = 0; i < frames; i++ )
		{
			int from = (int) ( (long) i * inRate / outRate );
			System.arraycopy( in, from * channels, out, i * channels, channels );
		}
		return resampler.result( out );
	}

	@Implementation
	protected void _close( long ptr )
	{
	}
}
