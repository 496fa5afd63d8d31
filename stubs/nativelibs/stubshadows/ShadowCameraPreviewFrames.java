package stubshadows;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the parts of the device's camera that Robolectric's ShadowCamera lacks: the phone has a back
 * camera when the test names none, and a started preview reports each new frame on its preview texture (the
 * texture's frame-available event, as the camera's native side posts it) and hands it, a buffer of the preview's
 * size and format, to the preview callback that the app set, on the looper that started the preview, at the
 * preview's frame rate until the preview stops, the camera is released or its app is gone (Robolectric leaves a
 * finished test's threads running). No pixels are drawn. Everything else is Robolectric's ShadowCamera.
 * Named in robolectric.properties; test code only.
 */
@Implements( Camera.class )
public class ShadowCameraPreviewFrames extends ShadowCamera
{
	/** The cameras' clock, one thread for every preview. */
	private static final ScheduledExecutorService CLOCK = Executors.newSingleThreadScheduledExecutor( task -> {
		Thread thread = new Thread( task, "camera frames" );
		thread.setDaemon( true );
		return thread;
	} );

	private SurfaceTexture texture;
	private ScheduledFuture<?> frames;

	@Implementation
	protected static int getNumberOfCameras()
	{
		return Math.max( 1, ShadowCamera.getNumberOfCameras() );
	}

	@Implementation
	protected static void getCameraInfo( int cameraId, Camera.CameraInfo info )
	{
		if( ShadowCamera.getNumberOfCameras() > 0 )
		{
			ShadowCamera.getCameraInfo( cameraId, info );
			return;
		}
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		info.orientation = 90;
	}

	@Implementation
	protected void setPreviewTexture( SurfaceTexture texture )
	{
		this.texture = texture;
	}

	@Implementation
	@Override
	protected synchronized void startPreview()
	{
		super.startPreview();
		if( frames == null )
		{
			WeakReference<SurfaceTexture> target = new WeakReference<>( texture );
			Object app = ReflectionHelpers.getStaticField( RuntimeEnvironment.class, "application" );
			Camera.Parameters parameters = getParameters();
			int period = 1000 / Math.max( 1, parameters.getPreviewFrameRate() );
			Camera.Size size = parameters.getPreviewSize();
			byte[] frame = new byte[ size.width * size.height * ImageFormat.getBitsPerPixel( parameters.getPreviewFormat() ) / 8 ];
			Handler callbacks = new Handler( Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper() );
			frames = CLOCK.scheduleAtFixedRate( () -> {
				// The app that opened the camera is gone once Robolectric starts the next test's: its preview stops.
				if( ReflectionHelpers.getStaticField( RuntimeEnvironment.class, "application" ) != app )
				{
					stopPreview();
					return;
				}
				if( target.get() != null )
				{
					ReflectionHelpers.callStaticMethod( SurfaceTexture.class, "postEventFromNative", ReflectionHelpers.ClassParameter.from( WeakReference.class, target ) );
				}
				callbacks.post( () -> invokePreviewCallback( frame ) );
			}, period, period, TimeUnit.MILLISECONDS );
		}
	}

	@Implementation
	@Override
	protected synchronized void stopPreview()
	{
		super.stopPreview();
		if( frames != null )
		{
			frames.cancel( false );
			frames = null;
		}
	}

	@Implementation
	@Override
	protected void release()
	{
		stopPreview();
		super.release();
	}
}
