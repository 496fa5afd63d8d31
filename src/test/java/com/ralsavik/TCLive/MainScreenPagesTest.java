/*
 * Robolectric tests that drive the agreed main screen against the stub server. Ending a live opens
 * a dialog whose Save or Delete button publishes or removes the movie the stub kept. The
 * information page's JavaScript bridge records a stamp or a frame and hands its result back to the
 * main screen. A broadcast to the remote-action receiver brings up the main screen with its
 * extras. Each test signs in through OverlayViewControllerTest's helpers and polls with waitFor
 * until the stub or the views show the effect.
 */
package com.ralsavik.TCLive;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;


import stubserver.StubServer;
import stubserver.StubServerRule;

import static com.ralsavik.TCLive.OverlayViewControllerTest.idle;
import static com.ralsavik.TCLive.OverlayViewControllerTest.openAgreed;
import static com.ralsavik.TCLive.OverlayViewControllerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The after-live dialog, the information pages' JS bridge and the remote actions, from the main screen.
 */
@RunWith( RobolectricTestRunner.class )
public class MainScreenPagesTest
{
	/**
	 * One stub server runs for all three tests; their sign-ins use different users, so the kept
	 * entries checked per user do not mix.
	 */
	@ClassRule
	public static final StubServerRule STUB = new StubServerRule();

	@Test
	public void afterALiveTheMovieIsPublishedOrDeletedOnTheStub() throws Exception
	{
		OverlayViewControllerTest.signIn( "gina", "7007", "gina" );
		OverlayViewController overlay = openAgreed();
		// Runs one whole live per dialog button. The second pass starts a fresh live with its own
		// movie id, so the Delete check never sees the movie that Save published.
		for( int button : new int[]{ R.id.SaveButton, R.id.DeleteButton } )
		{
			overlay.mLiveButton.performClick();
			// The movie id arrives asynchronously. It is polled until positive before it is used
			// to build the stub's key.
			waitFor( () -> overlay.streamer.getMovieId() > 0 );
			String movie = "movie." + overlay.streamer.getMovieId();
			assertEquals( "unpublished", StubServer.kept( "gina" ).get( movie ) );
			// The second click stops the live. The idle lets the after-live dialog be shown before
			// it is fetched as the latest alert dialog.
			overlay.mLiveButton.performClick();
			idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			dialog.findViewById( button ).performClick();
			waitFor( () -> !dialog.isShowing() );
			// Save is expected to leave the entry "published", and Delete to remove it, so the
			// lookup gives null.
			assertEquals( button == R.id.SaveButton ? "published" : null, StubServer.kept( "gina" ).get( movie ) );
		}
	}

	@Test
	public void theInformationPageChoosesAStampAndAFrame() throws Exception
	{
		OverlayViewControllerTest.signIn( "hana", "8008", "hana" );
		OverlayViewController overlay = openAgreed();
		String stamp = "http://twitcasting.tv/img/stamp1.png";
		String frame = "http://twitcasting.tv/img/frame2.png";
		for( String chosen : new String[]{ stamp, frame } )
		{
			overlay.mHistoryButton.performClick();
			// The information page is opened for a result. The test builds that activity from the
			// same intent and later returns its result by hand with receiveResult.
			ShadowActivity.IntentForResult request = shadowOf( overlay ).getNextStartedActivityForResult();
			InformationViewController info = Robolectric.buildActivity( InformationViewController.class, request.intent ).setup().get();
			WebView web = info.mWebView;
			String page = shadowOf( web ).getLastLoadedUrl();
			assertTrue( page.contains( "muserinfo.php?tuser=hana" ) );
			// The page starts loading, then calls the bridge as its script would.
			shadowOf( web ).getWebViewClient().onPageStarted( web, page, null );
			// "infodialog" is the name under which the page registered its bridge; the cast fails
			// if another object sits there.
			InformationViewController.JsObj bridge = (InformationViewController.JsObj) shadowOf( web ).getJavascriptInterface( "infodialog" );
			// The reference comparison works because the loop's array holds the very stamp and
			// frame String objects.
			if( chosen == stamp )
			{
				bridge.stamp( stamp, "o1" );
			}
			else
			{
				bridge.frame( frame, "f1" );
			}
			waitFor( info::isFinishing );
			// The stub's stamp and frame entries are checked only after both results have been
			// delivered to the main screen.
			shadowOf( overlay ).receiveResult( request.intent, shadowOf( info ).getResultCode(), shadowOf( info ).getResultIntent() );
		}
		assertEquals( stamp, StubServer.kept( "hana" ).get( "stamp.o1" ) );
		assertEquals( frame, StubServer.kept( "hana" ).get( "frame" ) );
		// The frame the stub answered shows on the main screen's animation page.
		assertEquals( "javascript:frameitem('" + frame + "')", shadowOf( overlay.mAnimationWebView ).getLastLoadedUrl() );
		// The hide-frame button, shown for a frame item, clears it.
		overlay.showHideFrameButton();
		overlay.mHideFrameButton.performClick();
		assertEquals( "javascript:frameitem('')", shadowOf( overlay.mAnimationWebView ).getLastLoadedUrl() );
		assertEquals( android.view.View.GONE, overlay.mHideFrameButton.getVisibility() );
	}

	@Test
	public void aRemoteActionBringsUpTheMainScreenWithItsExtras() throws Exception
	{
		OverlayViewController overlay = openAgreed();
		Application app = RuntimeEnvironment.getApplication();
		// The explicit intent targets RemoteActionReceiver, carrying the extra "7".
		app.sendBroadcast( new Intent( app, RemoteActionReceiver.class ).putExtra( "mSolrezaInfo", "7" ) );
		idle();
		assertEquals( OverlayViewController.class.getName(), shadowOf( app ).getNextStartedActivity().getComponent().getClassName() );
		// The extra is polled on the main screen's current intent, since it reaches the screen
		// only after the looper has run.
		waitFor( () -> "7".equals( overlay.getIntent().getSerializableExtra( "mSolrezaInfo" ) ) );
	}
}
