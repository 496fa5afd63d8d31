package stubshadows;

import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for what the device's window gives a SurfaceView and Robolectric's ShadowSurfaceView lacks: once the
 * view is attached and laid out (its window's pre-draw), its holder has a surface (a plain one over a texture)
 * and tells its callbacks that it was created, then changed to the view's size (again when the size changes);
 * when the view leaves the window the surface is destroyed. Everything else is Robolectric's ShadowSurfaceView.
 * A GLSurfaceView gets no surface, as in Robolectric (GLSurfaceViewShadow): its GL thread would need the device's
 * EGL10, which Robolectric lacks. Both named in robolectric.properties; test code only.
 */
@Implements( SurfaceView.class )
public class ShadowSurfaceViewWindow extends ShadowSurfaceView implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener
{
	private Surface surface;
	private int width;
	private int height;

	private final FakeSurfaceHolder holder = new FakeSurfaceHolder()
	{
		@Override
		public Surface getSurface()
		{
			return surface;
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder()
	{
		return holder;
	}

	@Implementation
	@Override
	protected void onAttachedToWindow()
	{
		realView.getViewTreeObserver().addOnPreDrawListener( this );
		realView.addOnAttachStateChangeListener( this );
	}

	@Override
	public boolean onPreDraw()
	{
		if( realView.getWidth() == 0 || realView.getHeight() == 0 )
		{
			return true;
		}
		if( surface == null )
		{
			surface = new Surface( new SurfaceTexture( false ) );
			for( SurfaceHolder.Callback callback : new ArrayList<>( holder.getCallbacks() ) )
			{
				callback.surfaceCreated( holder );
			}
		}
		if( width != realView.getWidth() || height != realView.getHeight() )
		{
			width = realView.getWidth();
			height = realView.getHeight();
			holder.emitSurfaceChanged( holder.getRequestedFormat(), width, height );
		}
		return true;
	}

	@Override
	public void onViewAttachedToWindow( View view )
	{
	}

	@Override
	public void onViewDetachedFromWindow( View view )
	{
		view.removeOnAttachStateChangeListener( this );
		view.getViewTreeObserver().removeOnPreDrawListener( this );
		if( surface != null )
		{
			for( SurfaceHolder.Callback callback : new ArrayList<>( holder.getCallbacks() ) )
			{
				callback.surfaceDestroyed( holder );
			}
			surface.release();
			surface = null;
			width = 0;
			height = 0;
		}
	}

	/**
	 * GLSurfaceView's shadow must be one of this class: it stays without a surface and, as Robolectric's
	 * ShadowGLSurfaceView, does not pause or resume its GL thread.
	 */
	@Implements( GLSurfaceView.class )
	public static class GLSurfaceViewShadow extends ShadowSurfaceViewWindow
	{
		@Override
		protected void onAttachedToWindow()
		{
		}

		@Implementation
		protected void onPause()
		{
		}

		@Implementation
		protected void onResume()
		{
		}
	}
}
