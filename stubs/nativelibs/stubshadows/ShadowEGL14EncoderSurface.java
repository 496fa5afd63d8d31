package stubshadows;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;

/**
 * Stand-in for the one part of the device's EGL that Robolectric's shadow lacks: a frame swapped onto a window
 * surface reaches what is behind that surface. Each swap onto an encoder's input surface hands the encoder one
 * frame (ShadowMediaCodecInputSurface); no pixels are drawn. Everything else is Robolectric's ShadowEGL14.
 * Named in robolectric.properties; test code only.
 */
@Implements( EGL14.class )
public class ShadowEGL14EncoderSurface extends ShadowEGL14
{
	/** The window (a Surface) behind each EGL window surface; Robolectric's EGL surfaces are equal to each other. */
	private static final Map<EGLSurface, Object> WINDOWS = Collections.synchronizedMap( new IdentityHashMap<>() );

	@Implementation
	protected static EGLSurface eglCreateWindowSurface( EGLDisplay display, EGLConfig config, Object window, int[] attributes, int offset )
	{
		EGLSurface surface = ShadowEGL14.eglCreateWindowSurface( display, config, window, attributes, offset );
		WINDOWS.put( surface, window );
		return surface;
	}

	@Implementation
	protected static boolean eglSwapBuffers( EGLDisplay display, EGLSurface surface )
	{
		Object window = WINDOWS.get( surface );
		if( window instanceof Surface )
		{
			ShadowMediaCodecInputSurface.frameDrawn( (Surface) window );
		}
		return true;
	}
}
