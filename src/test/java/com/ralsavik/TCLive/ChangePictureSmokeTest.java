package com.ralsavik.TCLive;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.ralsavik.TCLive.activity.ImageCropActivity;
import com.ralsavik.TCLive.dialog.RadioPictureSelectDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static com.ralsavik.TCLive.OverlayViewControllerTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith( RobolectricTestRunner.class )
public class ChangePictureSmokeTest
{
	@Test
	public void buttonsOpenTheirScreensAndTheCropReturnsA16to9Png() throws Exception
	{
		OverlayViewController overlay = OverlayViewControllerTest.openAgreed();
		overlay.changepicture.performClick();
		idle();
		Fragment dialog = overlay.getSupportFragmentManager().getFragments().get( 0 );
		assertTrue( dialog instanceof RadioPictureSelectDialog );

		overlay.mHistoryButton.performClick();
		ShadowActivity.IntentForResult info = shadowOf( overlay ).getNextStartedActivityForResult();
		assertEquals( InformationViewController.class.getName(), info.intent.getComponent().getClassName() );
		Robolectric.buildActivity( InformationViewController.class, info.intent ).setup();
		idle();

		overlay.mLiveModeButton.performClick();
		ShadowActivity.IntentForResult mode = shadowOf( overlay ).getNextStartedActivityForResult();
		assertEquals( VideoModeViewController.class.getName(), mode.intent.getComponent().getClassName() );

		Bitmap source = Bitmap.createBitmap( 400, 400, Bitmap.Config.ARGB_8888 );
		File in = new File( overlay.getCacheDir(), "in.png" );
		try( FileOutputStream out = new FileOutputStream( in ) )
		{
			source.compress( Bitmap.CompressFormat.PNG, 100, out );
		}
		ImageCropActivity.startCropLandscape( overlay, Uri.fromFile( in ) );
		ShadowActivity.IntentForResult crop = shadowOf( overlay ).getNextStartedActivityForResult();
		ImageCropActivity cropper = Robolectric.buildActivity( ImageCropActivity.class, crop.intent ).setup().get();
		for( int i = 0; i < 100 && !cropper.isFinishing(); i++ )
		{
			idle();
			Thread.sleep( 50 );
			if( i == 10 )
			{
				cropper.onOptionsItemSelected( new RoboMenuItem( R.id.action_select ) );
			}
		}
		assertTrue( cropper.isFinishing() );
		Intent result = shadowOf( cropper ).getResultIntent();
		Bitmap cropped = BitmapFactory.decodeFile( result.getStringExtra( "result_cropped_file" ) );
		assertNotNull( cropped );
		assertEquals( 400, cropped.getWidth() );
		assertEquals( 225, cropped.getHeight() );
		shadowOf( overlay ).receiveResult( crop.intent, Activity.RESULT_OK, result );
	}
}
