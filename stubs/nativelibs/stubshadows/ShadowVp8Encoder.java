package stubshadows;

import com.obvinor.TCCodec.Vp8Encoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the VP8 encoder of the native TCCodec library (not to be had here), as a Robolectric shadow
 * named in robolectric.properties. No real codec: each camera frame becomes one "frame" of the size that the
 * bitrate allows at 10 fps, a key-frame flag and then evenly spaced luma bytes of the frame, handed to the
 * encoder's result().
 */
@Implements( Vp8Encoder.class )
public class ShadowVp8Encoder
{
	private int kbps;

	@Implementation
	protected static void __staticInitializer__()
	{
	}

	@Implementation
	protected long _init( int videoW, int videoH, int maxQuantizer, int threads, int kbps )
	{
		this.kbps = kbps;
		return videoW > 0 && videoH > 0 ? 1 : 0;
	}

	@Implementation
	protected void _encode( long ptr, byte[] data, int srcW, int srcH, boolean forceIntra, int scaleW, int scaleH,
			int cropX, int cropY, int cropW, int cropH, int rotate, Vp8Encoder encoder )
	{
		byte[] frame = new byte[ Math.max( 2, kbps * 1000 / 8 / 10 ) ];
		frame[ 0 ] = (byte) ( forceIntra ? 1 : 0 );
		int luma = Math.min( data.length, srcW * srcH );
		for( int i = 1; i < frame.length && luma > 0; i++ )
		{
			frame[ i ] = data[ (int) ( (long) i * luma / frame.length ) ];
		}
		encoder.result( frame );
	}

	@Implementation
	protected void _close( long ptr )
	{
	}
}
