/*
 * Lets the user crop a picture to a fixed aspect ratio and returns the result as a PNG file. A
 * caller starts it through the landscape or portrait helper, which passes the image Uri and ratio
 * as extras, and onCreate loads them into the crop view. The select action crops asynchronously
 * and returns the temp file's absolute path under result_cropped_file with RESULT_OK.
 */
package com.ralsavik.TCLive.activity;

import timber.log.Timber;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsavik.TCLive.R;
import com.ralsavik.Utility.Stdlib;
import com.ralsavik.settingsmodule.ui.AccountChangedEvent;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCropActivity extends BaseActivity
{
	@BindView(R.id.crop_image_view)
	CropImageView cropImageView;

	private static final String ARG_PHOTO_URI = "ARG_PHOTO_URI";
	private static final String ARG_ASPECT_RATIO_X = "ARG_ASPECT_RATIO_X";
	private static final String ARG_ASPECT_RATIO_Y = "ARG_ASPECT_RATIO_Y";

	/**
	 * Request code the caller sees in onActivityResult for this screen.
	 */
	private static final int REQ_CROP_IMAGE = 6001;

	private static void startCropActivity( Activity activity, Uri uri, int ratioX, int ratioY )
	{
		Intent i = new Intent( activity, ImageCropActivity.class );
		i.putExtra( ARG_PHOTO_URI, uri );
		i.putExtra( ARG_ASPECT_RATIO_X, ratioX );
		i.putExtra( ARG_ASPECT_RATIO_Y, ratioY );

		// The intent is built either way, but a null uri starts nothing, so the caller gets no
		// result callback at all.
		if( uri != null )
		{
			activity.startActivityForResult( i, REQ_CROP_IMAGE );
		}
	}

	/**
	 * 16:9でクロップ画面を開く
	 */
	public static void startCropLandscape( Activity activity, Uri uri )
	{
		startCropActivity( activity, uri, 16, 9 );
	}

	/**
	 * Swaps the ratio to 9 wide by 16 high, so the crop frame is taller than it is wide.
	 */
	public static void startCropPortrait( Activity activity, Uri uri )
	{
		startCropActivity( activity, uri, 9, 16 );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Goes through BaseActivity.setContentView, which also wires up the toolbar; it must come
		// before ButterKnife.bind so the crop view exists to be found.
		this.setContentView( R.layout.activity_image_crop );

		ButterKnife.bind( this );

		Bundle bundle = this.getIntent().getExtras();
		Uri imageUri = bundle.getParcelable( ARG_PHOTO_URI );
		cropImageView.setImageUriAsync( imageUri );
		// The 16 and 9 defaults apply only when the extras are missing.
		cropImageView.setAspectRatio(
				this.getIntent().getIntExtra( ARG_ASPECT_RATIO_X, 16 ),
				this.getIntent().getIntExtra( ARG_ASPECT_RATIO_Y, 9 )
		);
		cropImageView.setAutoZoomEnabled(true);
		cropImageView.setShowProgressBar(true);
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate( R.menu.image_crop, menu );
		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		int id = item.getItemId();

		if( id == R.id.action_rotate )
		{
			cropImageView.rotateImage( 90 );
		}

		// The listener is set just before the crop starts, so the result of getCroppedImageAsync
		// is delivered to it.
		if( id == R.id.action_select )
		{
			cropImageView.setOnCropImageCompleteListener( new CropImageView.OnCropImageCompleteListener()
			{
				private Intent intent;

				@Override
				public void onCropImageComplete( CropImageView view, CropImageView.CropResult result )
				{
					Exception error = result.getError();

					// On an error or a null bitmap the user sees a toast, and the screen stays
					// open with no result set.
					if( error != null )
					{
						Timber.e(error, "Failed to crop image");
						Stdlib.showToastMessage( ImageCropActivity.this, "Image crop failed: " + error.getMessage() );
						return;
					}

					if( result.getBitmap() == null )
					{
						Timber.e("Failed to crop image : bitmap is null");
						Stdlib.showToastMessage( ImageCropActivity.this, "Image crop failed" );
						return;
					}

					FileOutputStream fos = null;

					try
					{
						File file = File.createTempFile( "cropped", "png", ImageCropActivity.this.getCacheDir() );
						fos = new FileOutputStream( file );

						// PNG is lossless, so the quality value of 100 has no effect on the
						// output.
						result.getBitmap().compress( Bitmap.CompressFormat.PNG, 100, fos );

						intent = new Intent();
						intent.putExtra( "result_cropped_file", file.getAbsolutePath() );
						setResult( RESULT_OK, intent );
						finish();
					}
					catch( IOException e )
					{
						Timber.e(e);
					}
					finally
					{
						try
						{
							if( fos != null )
							{
								fos.close();
							}
						}
						catch( IOException e )
						{
							Timber.e(e);
						}
					}
				}
			} );

			cropImageView.getCroppedImageAsync();
		}

		// Both actions fall through to BaseActivity, which finishes only for the home item.
		return super.onOptionsItemSelected( item );

	}
}
