package com.ralsavik.TCLive;


import android.content.ComponentCallbacks2;

import com.ralsavik.streaming.html5.websocket.message.Html5ErrorCode;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;
import stubserver.StubServerRule;

import static com.ralsavik.TCLive.OverlayViewControllerTest.idle;
import static com.ralsavik.TCLive.OverlayViewControllerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The main screen's live button broadcasts with the HTML5 streamer to the stub's websocket
 * (ws.app/reader/raw); the stub's "connected" and "viewer" messages reach the status and viewer labels.
 */
@RunWith( RobolectricTestRunner.class )
public class Html5LiveTest
{
	@ClassRule
	public static final StubServerRule STUB = new StubServerRule();

	@Test
	public void theLiveButtonConnectsToTheStubAndShowsItsViewers() throws Exception
	{
		BaseApplication app = OverlayViewControllerTest.signIn( "fiona", "6006", "Fiona" );
		OverlayViewController overlay = OverlayViewControllerTest.openAgreed();

		overlay.mLiveButton.performClick();
		waitFor( () -> overlay.getString( R.string.status_live ).equals( overlay.mStatusLabel.getText().toString() )
				&& overlay.getString( R.string.viewer_count, 0 ).equals( overlay.mViewerLabel.getText().toString() ) );
		assertTrue( overlay.streamer.isHtml5() );

		// The stub saw fiona's socket, and the messages the streamer sends once connected.
		waitFor( () -> {
			List<Map<String, String>> sockets = StubServer.liveSockets();
			return !sockets.isEmpty() && sockets.get( sockets.size() - 1 ).containsKey( "message.category" )
					&& sockets.get( sockets.size() - 1 ).containsKey( "frames.9" );
		} );
		List<Map<String, String>> sockets = StubServer.liveSockets();
		Map<String, String> socket = sockets.get( sockets.size() - 1 );
		assertEquals( "fiona", socket.get( "userid" ) );
		assertEquals( "/ws.app/reader/raw", socket.get( "path" ) );
		// Its audio frames were laid out as the stub reads them.
		assertEquals( "0", socket.get( "malformed" ) );
		assertTrue( overlay.streamer.isLiveStreamed() );
		assertEquals( Long.parseLong( socket.get( "movieId" ) ), overlay.streamer.getMovieId() );

		overlay.mLiveButton.performClick();
		idle();
		assertEquals( overlay.getString( R.string.status_ready ), overlay.mStatusLabel.getText().toString() );
	}

	/**
	 * The camera's picture goes out as video frames besides the sound, and a telop as a subtitle, not a frame;
	 * leaving the app stops the live (no background live).
	 */
	@Test
	public void theCamerasPictureGoesOutAndATelopAsASubtitle() throws Exception
	{
		OverlayViewControllerTest.signIn( "gina", "6226", "Gina" );
		OverlayViewController overlay = OverlayViewControllerTest.openAgreed();
		overlay.mLiveButton.performClick();
		waitFor( () -> overlay.getString( R.string.status_live ).equals( overlay.mStatusLabel.getText().toString() ) );
		waitFor( () -> lastSocket().containsKey( "frames.2" ) && lastSocket().containsKey( "frames.9" ) );

		// Sent on connect, then by Add and Remove.
		overlay.mTelopTextField.setText( "Welcome all" );
		overlay.mTelopAddButton.performClick();
		overlay.mTelopRemoveButton.performClick();
		waitFor( () -> "3".equals( lastSocket().get( "message.subtitle" ) ) );
		assertFalse( lastSocket().containsKey( "message.setframe" ) );

		overlay.onTrimMemory( ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN );
		assertFalse( overlay.isLive );
	}

	private static Map<String, String> lastSocket()
	{
		List<Map<String, String>> sockets = StubServer.liveSockets();
		return sockets.get( sockets.size() - 1 );
	}

	@Test
	public void anUnknownSessionIsRefusedWithItsMessage() throws Exception
	{
		StubServer.signIn( "gus", "6116", "gus", "Gus" );
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		app.userSession.username = "gus";
		app.userSession.userId = "6116";
		app.userSession.setDevSalt( "0000" );
		app.userSession.setSession( "no-such-session" );
		OverlayViewController overlay = OverlayViewControllerTest.openAgreed();

		overlay.mLiveButton.performClick();
		String refused = Html5ErrorCode.AuthorizationRequired.errorMessage( overlay );
		waitFor( () -> refused.equals( overlay.mStatusLabel.getText().toString() ) );
		assertFalse( overlay.isLive );
		Thread.sleep( 1000 );
		idle();
		assertEquals( refused, overlay.mStatusLabel.getText().toString() );
	}
}
