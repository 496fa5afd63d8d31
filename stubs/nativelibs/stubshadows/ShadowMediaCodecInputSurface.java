package stubshadows;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.view.Surface;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the one part of the device's MediaCodec that Robolectric's shadow lacks: the encoder's input
 * surface (createInputSurface, a native method that would give null). The surface is a plain one over a
 * texture. A frame that GL swaps onto it (ShadowEGL14EncoderSurface) becomes one input buffer of the size that
 * the bitrate allows at the frame rate, which Robolectric's codec hands out as an encoded frame; nothing
 * mirrors the screen into a virtual display, so a screen-cast encoder gives no frames. Everything else is
 * Robolectric's ShadowMediaCodec. Named in robolectric.properties; test code only.
 */
@Implements( MediaCodec.class )
public class ShadowMediaCodecInputSurface extends ShadowMediaCodec
{
	/** Each input surface made here, with its codec. */
	private static final Map<Surface, ShadowMediaCodecInputSurface> CODECS = Collections.synchronizedMap( new WeakHashMap<>() );

	@Implementation
	protected Surface createInputSurface()
	{
		Surface surface = new Surface( new SurfaceTexture( false ) );
		CODECS.put( surface, this );
		return surface;
	}

	/**
	 * A frame drawn onto an input surface: its codec takes it on the thread of its callbacks.
	 */
	static void frameDrawn( Surface surface )
	{
		ShadowMediaCodecInputSurface shadow = CODECS.get( surface );
		Handler handler = shadow == null ? null : ReflectionHelpers.getField( ReflectionHelpers.getField( shadow, "realCodec" ), "mCallbackHandler" );
		if( handler != null )
		{
			handler.post( shadow::encodeFrame );
		}
	}

	/**
	 * Queues one input buffer for the frame; with none free (the encoder is still busy) the frame is dropped.
	 */
	private void encodeFrame()
	{
		List<Integer> free = ReflectionHelpers.getField( this, "inputBuffersPendingQueuing" );
		MediaCodec codec = ReflectionHelpers.getField( this, "realCodec" );
		if( free.isEmpty() )
		{
			return;
		}
		int index = free.get( 0 );
		MediaFormat format = getInputFormat();
		int size = format.getInteger( MediaFormat.KEY_BIT_RATE ) / 8 / Math.max( 1, format.getInteger( MediaFormat.KEY_FRAME_RATE ) );
		codec.queueInputBuffer( index, 0, Math.min( size, codec.getInputBuffer( index ).capacity() ), System.nanoTime() / 1000, 0 );
	}
}
