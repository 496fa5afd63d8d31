package stubshadows;

import com.obvinor.TCCodec.opensl.LibOpusDecoder;
import com.obvinor.TCCodec.opensl.OpenSLESHelper;
import com.obvinor.TCCodec.opensl.SLAudioPlayer;
import com.obvinor.TCCodec.opensl.SpeexdspResampler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library TCCodecOpenSL (OpenSL ES output, the Opus decoder and the speexdsp
 * resampler; not to be had here), as Robolectric shadows named in robolectric.properties: the classes load
 * without the library; the player takes each buffer and has none queued (the host has no sound device), the
 * resampler hands the samples on as they are, and the decoder takes each packet but gives no samples (there is
 * no Opus decoder to be had).
 */
public class ShadowOpenSL
{
	@Implements( OpenSLESHelper.class )
	public static class Helper
	{
		@Implementation
		protected static void __staticInitializer__()
		{
		}
	}

	@Implements( SLAudioPlayer.class )
	public static class Player
	{
		@Implementation
		protected long _create( int sampleRate, int channelNum, int maxQueue, int minQueue, int bufferSampleNum )
		{
			return 1;
		}

		@Implementation
		protected void _queueBuffer( long ptr, ByteBuffer data, int size, int sampleNum )
		{
		}

		@Implementation
		protected int _getQueueNum( long ptr )
		{
			return 0;
		}

		@Implementation
		protected void _setVolumeRate( long ptr, int volume )
		{
		}

		@Implementation
		protected void _close( long ptr )
		{
		}
	}

	@Implements( LibOpusDecoder.class )
	public static class Decoder
	{
		@Implementation
		protected long _create( int sampleRate, int channelNum )
		{
			return 1;
		}

		@Implementation
		protected boolean _decode( long ptr, ByteBuffer data, int size, LibOpusDecoder obj )
		{
			return false;
		}

		@Implementation
		protected void _close( long ptr )
		{
		}
	}

	@Implements( SpeexdspResampler.class )
	public static class Resampler
	{
		@Implementation
		protected long _create( int samplingRate, int outSampleRate, int channelNum, int quality )
		{
			return 1;
		}

		@Implementation
		protected boolean _changeOutputRate( long ptr, int outSamplingRate )
		{
			return true;
		}

		@Implementation
		protected boolean _resample( long ptr, ByteBuffer data, int size, SpeexdspResampler resampler )
		{
			short[] samples = new short[ size / 2 ];
			data.duplicate().order( ByteOrder.LITTLE_ENDIAN ).asShortBuffer().get( samples );
			return resampler.result( samples );
		}

		@Implementation
		protected void _close( long ptr )
		{
		}
	}
}
