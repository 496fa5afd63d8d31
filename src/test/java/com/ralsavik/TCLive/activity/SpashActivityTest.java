/*
 * Starts SpashActivity under Robolectric and checks where each button of the dialog it shows on
 * start leads. Cancel starts OverlayViewController. OK starts the store app's page when no viewer
 * package is installed, and the viewer's own scheme once one is installed. Each step clicks a
 * button, then drains the main looper, and only then reads the started intent and isFinishing.
 */
package com.ralsavik.TCLive.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.ralsavik.TCLive.OverlayViewController;
import com.ralsavik.TCLive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start screen asks about the viewer app; cancel goes on to the main screen, OK opens the viewer or
 * its store page.
 */
@RunWith( RobolectricTestRunner.class )
public class SpashActivityTest
{
	private SpashActivity start()
	{
		SpashActivity activity = Robolectric.buildActivity( SpashActivity.class ).setup().get();
		// Idling runs what the activity posted while starting, so its dialog is shown before
		// dialog() reads it.
		shadowOf( Looper.getMainLooper() ).idle();
		return activity;
	}

	private static androidx.appcompat.app.AlertDialog dialog()
	{
		// Takes the dialog shown last, so after a second start() this is the new activity's
		// dialog.
		return ( androidx.appcompat.app.AlertDialog ) ShadowDialog.getLatestDialog();
	}

	@Test
	public void cancelOpensTheMainScreen()
	{
		SpashActivity activity = start();
		TextView message = dialog().findViewById( android.R.id.message );
		assertEquals( activity.getString( R.string.new_features_available_in_viewer ), message.getText().toString() );

		dialog().getButton( DialogInterface.BUTTON_NEGATIVE ).performClick();
		// Running the posted click work first makes the started intent available to read below.
		shadowOf( Looper.getMainLooper() ).idle();

		Intent next = shadowOf( activity ).getNextStartedActivity();
		assertEquals( OverlayViewController.class.getName(), next.getComponent().getClassName() );
		assertTrue( activity.isFinishing() );
	}

	@Test
	public void okOpensTheStorePageUnlessTheViewerIsUpToDate()
	{
		SpashActivity activity = start();
		dialog().getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
		shadowOf( Looper.getMainLooper() ).idle();
		Intent store = shadowOf( activity ).getNextStartedActivity();
		assertEquals( "com.android.vending", store.getPackage() );
		assertTrue( activity.isFinishing() );

		PackageInfo viewer = new PackageInfo();
		viewer.packageName = "com.ralsavik.TCViewer";
		viewer.setLongVersionCode( 5031 );
		// With this package registered at this version code, a freshly started activity sends OK
		// to the tcviewer URL rather than to the store.
		shadowOf( RuntimeEnvironment.getApplication().getPackageManager() ).installPackage( viewer );
		activity = start();
		dialog().getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
		shadowOf( Looper.getMainLooper() ).idle();
		assertEquals( "tcviewer://theater-party#", shadowOf( activity ).getNextStartedActivity().getDataString() );
	}
}
