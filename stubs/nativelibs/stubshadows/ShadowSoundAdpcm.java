package stubshadows;

import com.ralsavik.Utility.SoundAdpcm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library SoundAdpcm (not to be had here), as a Robolectric shadow named in
 * robolectric.properties: the class loads without the library, and the sound level that the live
 * screens read is measured on the 16-bit little-endian samples as they come. No real codec: the
 * "ADPCM" it writes is a byte holding the bit count and then the top bits of each sample, the size
 * the callers expect (2 or 4 bits a sample), and reading it gives those samples back; resampling
 * takes the nearest sample; camera frames become grey pixels of their luma plane.
 */
@Implements( SoundAdpcm.class )
public class ShadowSoundAdpcm
{
	private static int levelMax;

	@Implementation
	protected static void __staticInitializer__()
	{
	}

	@Implementation
	protected static int getPCMMaxValue( byte[] pcm )
	{
		int max = 0;
		for( int i = 0; i + 1 < pcm.length; i += 2 )
		{
			max = Math.max( max, Math.abs( ( short ) ( ( pcm[ i ] & 0xff ) | ( pcm[ i + 1 ] << 8 ) ) ) );
		}
		levelMax = Math.max( levelMax, max );
		return max;
	}

	@Implementation
	protected static byte[] encodePCMtoADPCM_Yamaha_multibit( byte[] pcm, int bits, int khzMode )
	{
		int samples = pcm.length / 2;
		byte[] out = new byte[ 1 + ( samples * bits + 7 ) / 8 ];
		out[ 0 ] = (byte) bits;
		getPCMMaxValue( pcm );
		for( int i = 0; i < samples; i++ )
		{
			int top = ( ( (short) ( ( pcm[ 2 * i ] & 0xff ) | ( pcm[ 2 * i + 1 ] << 8 ) ) ) >> ( 16 - bits ) ) & ( ( 1 << bits ) - 1 );
			out[ 1 + i * bits / 8 ] |= (byte) ( top << ( i * bits % 8 ) );
		}
		return out;
	}

	@Implementation
	protected static byte[] decodeADPCMtoPCM_Yamaha_multibit( byte[] adpcm )
	{
		int bits = adpcm.length > 0 ? adpcm[ 0 ] : 0;
		if( bits != 2 && bits != 4 )
		{
			return new byte[ 0 ];
		}
		int samples = ( adpcm.length - 1 ) * 8 / bits;
		byte[] pcm = new byte[ samples * 2 ];
		for( int i = 0; i < samples; i++ )
		{
			int top = ( adpcm[ 1 + i * bits / 8 ] >> ( i * bits % 8 ) ) & ( ( 1 << bits ) - 1 );
			short sample = (short) ( top << ( 16 - bits ) );
			pcm[ 2 * i ] = (byte) sample;
			pcm[ 2 * i + 1 ] = (byte) ( sample >> 8 );
		}
		return pcm;
	}

	@Implementation
	protected static void extendSamplingRate( byte[] input, byte[] output, int outLength, int inLength, int inRate, int outRate )
	{
		for( int i = 0; i + 1 < outLength && i + 1 < output.length; i += 2 )
		{
			int from = (int) ( (long) ( i / 2 ) * inRate / outRate ) * 2;
			if( from + 1 < inLength )
			{
				output[ i ] = input[ from ];
				output[ i + 1 ] = input[ from + 1 ];
			}
		}
	}

	@Implementation
	protected static void decodeYUV420SPRotate( int[] pixels, byte[] yuv, int width, int height, int outWidth, int outHeight, int xOffset, int yOffset )
	{
		grey( pixels, yuv, width, height, outWidth, outHeight, xOffset, yOffset );
	}

	@Implementation
	protected static void decodeYUV420SPRotate90( int[] pixels, byte[] yuv, int width, int height, int outWidth, int outHeight, int xOffset, int yOffset )
	{
		grey( pixels, yuv, width, height, outWidth, outHeight, xOffset, yOffset );
	}

	@Implementation
	protected static void decodeYUV420SPRotate180( int[] pixels, byte[] yuv, int width, int height, int outWidth, int outHeight, int xOffset, int yOffset )
	{
		grey( pixels, yuv, width, height, outWidth, outHeight, xOffset, yOffset );
	}

	@Implementation
	protected static void decodeYUV420SPRotate270( int[] pixels, byte[] yuv, int width, int height, int outWidth, int outHeight, int xOffset, int yOffset )
	{
		grey( pixels, yuv, width, height, outWidth, outHeight, xOffset, yOffset );
	}

	/** Grey pixels from the luma plane, the window (outWidth x outHeight) at the offsets, unrotated. */
	private static void grey( int[] pixels, byte[] yuv, int width, int height, int outWidth, int outHeight, int xOffset, int yOffset )
	{
		for( int y = 0; y < outHeight; y++ )
		{
			for( int x = 0; x < outWidth && y * outWidth + x < pixels.length; x++ )
			{
				int at = Math.min( yOffset + y, height - 1 ) * width + Math.min( xOffset + x, width - 1 );
				int luma = at >= 0 && at < yuv.length ? yuv[ at ] & 0xff : 0;
				pixels[ y * outWidth + x ] = 0xff000000 | luma << 16 | luma << 8 | luma;
			}
		}
	}

	@Implementation
	protected static int getLevelMax()
	{
		return levelMax;
	}

	@Implementation
	protected static void resetPCMValues()
	{
		levelMax = 0;
	}
}
