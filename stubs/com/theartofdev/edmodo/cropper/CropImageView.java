/*
 * Loading and cropping each run on a new thread and hand their results back through post, so the
 * bitmap, the error and the listener call are all set on the view's thread; rotation and a new
 * aspect ratio reset the window to the centred maximum.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;

/**
 * Stand-in for the image cropper view of android-image-cropper (com.theartofdev.edmodo:android-image-cropper,
 * which no registry here serves): a small working replacement with the called members only. It loads the
 * image from a uri off the main thread, shows it fitted to the view with a crop window of a fixed aspect
 * ratio (the largest one that fits, centred, moved by dragging), rotates in steps, and crops the window's
 * part of the image off the main thread, handing the bitmap to the listener on the main thread.
 */
public class CropImageView extends View
{
	public interface OnCropImageCompleteListener
	{
		void onCropImageComplete( CropImageView view, CropResult result );
	}

	public static class CropResult
	{
		private final Bitmap bitmap;
		private final Exception error;

		CropResult( Bitmap bitmap, Exception error )
		{
			this.bitmap = bitmap;
			this.error = error;
		}

		public Bitmap getBitmap()
		{
			return bitmap;
		}

		public Exception getError()
		{
			return error;
		}
	}

	private static final int MAX_SIDE = 2048;

	private final Paint dimPaint = new Paint();
	private final Paint borderPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
	private Bitmap bitmap;
	private Exception loadError;
	private int aspectX = 1;
	private int aspectY = 1;
	/** The crop window in the image's pixels. */
	private final RectF window = new RectF();
	private float lastX;
	private float lastY;
	private OnCropImageCompleteListener listener;

	public CropImageView( Context context )
	{
		this( context, null );
	}

	public CropImageView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		dimPaint.setColor( 0x99000000 );
		borderPaint.setColor( Color.WHITE );
		borderPaint.setStyle( Paint.Style.STROKE );
		borderPaint.setStrokeWidth( 3 );
	}

	public void setImageUriAsync( Uri uri )
	{
		new Thread( () -> {
			Bitmap loaded = null;
			Exception error = null;
			try
			{
				BitmapFactory.Options bounds = new BitmapFactory.Options();
				bounds.inJustDecodeBounds = true;
				try( InputStream in = getContext().getContentResolver().openInputStream( uri ) )
				{
					BitmapFactory.decodeStream( in, null, bounds );
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				while( Math.max( bounds.outWidth, bounds.outHeight ) / options.inSampleSize > MAX_SIDE )
				{
					options.inSampleSize *= 2;
				}
				try( InputStream in = getContext().getContentResolver().openInputStream( uri ) )
				{
					loaded = BitmapFactory.decodeStream( in, null, options );
				}
				if( loaded == null )
				{
					error = new IllegalArgumentException( "Not an image: " + uri );
				}
			}
			catch( Exception e )
			{
				error = e;
			}
			Bitmap result = loaded;
			Exception failure = error;
			post( () -> {
				bitmap = result;
				loadError = failure;
				resetWindow();
			} );
		}, "CropImageView-load" ).start();
	}

	public void setAspectRatio( int aspectRatioX, int aspectRatioY )
	{
		aspectX = Math.max( 1, aspectRatioX );
		aspectY = Math.max( 1, aspectRatioY );
		resetWindow();
	}

	/**
	 * The flag is ignored, whereas the library zooms into the image when the crop window becomes
	 * small while auto zoom is on.
	 */
	public void setAutoZoomEnabled( boolean autoZoomEnabled )
	{
		// The whole image is always shown fitted to the view.
	}

	/**
	 * The flag is ignored, whereas the library shows a progress bar over the view while an image
	 * loads or a crop runs.
	 */
	public void setShowProgressBar( boolean showProgressBar )
	{
		// Loading draws nothing until the image is there.
	}

	public void rotateImage( int degrees )
	{
		if( bitmap == null )
		{
			return;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate( degrees );
		bitmap = Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true );
		resetWindow();
	}

	public void setOnCropImageCompleteListener( OnCropImageCompleteListener listener )
	{
		this.listener = listener;
	}

	public void getCroppedImageAsync()
	{
		Bitmap source = bitmap;
		Rect area = new Rect();
		window.round( area );
		new Thread( () -> {
			CropResult result;
			if( source == null )
			{
				result = new CropResult( null, loadError != null ? loadError : new IllegalStateException( "No image loaded" ) );
			}
			else
			{
				try
				{
					area.intersect( 0, 0, source.getWidth(), source.getHeight() );
					result = new CropResult( Bitmap.createBitmap( source, area.left, area.top, Math.max( 1, area.width() ), Math.max( 1, area.height() ) ), null );
				}
				catch( Exception e )
				{
					result = new CropResult( null, e );
				}
			}
			CropResult done = result;
			post( () -> {
				if( listener != null )
				{
					listener.onCropImageComplete( this, done );
				}
			} );
		}, "CropImageView-crop" ).start();
	}

	/** The largest window of the aspect ratio that fits the image, centred. */
	private void resetWindow()
	{
		if( bitmap != null )
		{
			float w = bitmap.getWidth();
			float h = bitmap.getHeight();
			float cw = Math.min( w, h * aspectX / aspectY );
			float ch = cw * aspectY / aspectX;
			window.set( ( w - cw ) / 2, ( h - ch ) / 2, ( w + cw ) / 2, ( h + ch ) / 2 );
		}
		invalidate();
	}

	private float scale()
	{
		return Math.min( (float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight() );
	}

	@Override
	protected void onDraw( Canvas canvas )
	{
		super.onDraw( canvas );
		if( bitmap == null || getWidth() == 0 || getHeight() == 0 )
		{
			return;
		}
		float s = scale();
		float left = ( getWidth() - bitmap.getWidth() * s ) / 2;
		float top = ( getHeight() - bitmap.getHeight() * s ) / 2;
		RectF image = new RectF( left, top, left + bitmap.getWidth() * s, top + bitmap.getHeight() * s );
		RectF crop = new RectF( left + window.left * s, top + window.top * s, left + window.right * s, top + window.bottom * s );
		canvas.drawBitmap( bitmap, null, image, null );
		canvas.drawRect( image.left, image.top, image.right, crop.top, dimPaint );
		canvas.drawRect( image.left, crop.bottom, image.right, image.bottom, dimPaint );
		canvas.drawRect( image.left, crop.top, crop.left, crop.bottom, dimPaint );
		canvas.drawRect( crop.right, crop.top, image.right, crop.bottom, dimPaint );
		canvas.drawRect( crop, borderPaint );
	}

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		if( bitmap == null )
		{
			return false;
		}
		// Only moves the window, clamped to the image; the library also resizes it by dragging its
		// edges and corners.
		if( event.getActionMasked() == MotionEvent.ACTION_MOVE )
		{
			float s = scale();
			float dx = ( event.getX() - lastX ) / s;
			float dy = ( event.getY() - lastY ) / s;
			dx = Math.max( -window.left, Math.min( bitmap.getWidth() - window.right, dx ) );
			dy = Math.max( -window.top, Math.min( bitmap.getHeight() - window.bottom, dy ) );
			window.offset( dx, dy );
			invalidate();
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}
}
