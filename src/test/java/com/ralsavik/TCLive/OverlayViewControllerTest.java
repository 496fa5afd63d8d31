package com.ralsavik.TCLive;

import android.app.Activity;
import android.os.Looper;

import com.ralsavik.TCLive.license.LicenceActivity;
import com.ralsavik.streaming.html5.websocket.message.Html5ErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J2 and J3: the main screen asks for the licence first; then its live button and labels.
 */
@RunWith( RobolectricTestRunner.class )
public class OverlayViewControllerTest
{
	private static void idle()
	{
		shadowOf( Looper.getMainLooper() ).idle();
	}

	/**
	 * Agrees to the licence the way a user does: on the licence screen that the main screen opens.
	 */
	static OverlayViewController openAgreed()
	{
		OverlayViewController overlay = Robolectric.buildActivity( OverlayViewController.class ).setup().get();
		idle();
		ShadowActivity.IntentForResult request = shadowOf( overlay ).getNextStartedActivityForResult();
		LicenceActivity licence = Robolectric.buildActivity( LicenceActivity.class, request.intent ).setup().get();
		licence.findViewById( R.id.licence_agree_button ).performClick();
		idle();
		shadowOf( overlay ).receiveResult( request.intent, shadowOf( licence ).getResultCode(), shadowOf( licence ).getResultIntent() );
		return overlay;
	}

	@Test
	public void theLicenceGatesTheMainScreen()
	{
		ActivityController<OverlayViewController> controller = Robolectric.buildActivity( OverlayViewController.class ).setup();
		OverlayViewController overlay = controller.get();
		idle();
		ShadowActivity.IntentForResult request = shadowOf( overlay ).getNextStartedActivityForResult();
		assertEquals( LicenceActivity.class.getName(), request.intent.getComponent().getClassName() );

		// Leaving the licence unagreed closes the main screen.
		shadowOf( overlay ).receiveResult( request.intent, Activity.RESULT_CANCELED, null );
		assertTrue( overlay.isFinishing() );

		OverlayViewController agreed = openAgreed();
		assertFalse( agreed.isFinishing() );
		// Once agreed, the next start asks no more.
		OverlayViewController again = Robolectric.buildActivity( OverlayViewController.class ).setup().get();
		idle();
		assertEquals( null, shadowOf( again ).getNextStartedActivityForResult() );
	}

	@Test
	public void theLiveButtonStartsTheFactorysStreamerAndTheLabelsFollowIt()
	{
		OverlayViewController overlay = openAgreed();
		overlay.mLiveButton.performClick();
		idle();
		assertTrue( overlay.isLive );
		// No live id and no group live: the factory picks the HTML5 streamer.
		assertTrue( overlay.streamer.isHtml5() );
		assertEquals( overlay.getString( R.string.stop_live ), overlay.mLiveButton.getText().toString() );

		overlay.onViewerCountChanged( 3 );
		overlay.onStatsUpdated( 512f, 15f, 0f, 0f );
		overlay.onError( 506 );
		idle();
		assertEquals( overlay.getString( R.string.viewer_count, 3 ), overlay.mViewerLabel.getText().toString() );
		assertEquals( "512 kbps", overlay.bitRateLabel.getText().toString() );
		assertEquals( Html5ErrorCode.Timeup.errorMessage( overlay ), overlay.mStatusLabel.getText().toString() );

		overlay.mLiveButton.performClick();
		idle();
		assertFalse( overlay.isLive );
		assertEquals( overlay.getString( R.string.status_ready ), overlay.mStatusLabel.getText().toString() );
	}
}
