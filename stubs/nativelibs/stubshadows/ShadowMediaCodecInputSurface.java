package stubshadows;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * Stand-in for the one part of the device's MediaCodec that Robolectric's shadow lacks: the encoder's input
 * surface (createInputSurface, a native method that would give null). The surface is a plain one over a
 * texture; nothing draws into it here, since Robolectric has no compositor that mirrors the screen into a
 * virtual display, so a surface-fed encoder gives no frames. Everything else is Robolectric's ShadowMediaCodec.
 * Named with @Config(shadows) by the tests that need it; test code only.
 */
@Implements( MediaCodec.class )
public class ShadowMediaCodecInputSurface extends ShadowMediaCodec
{
	@Implementation
	protected Surface createInputSurface()
	{
		return new Surface( new SurfaceTexture( false ) );
	}
}
