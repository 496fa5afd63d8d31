/*
 * Robolectric tests of the main screen, plus helpers that the other screen tests import. waitFor
 * and idle pump the main looper. signIn makes a stub-server account the app's session. openAgreed
 * builds the main screen, takes it through the licence screen and returns it ready to use.
 * openAgreed first installs a paced microphone, so recorded sound arrives in real time rather than
 * at once; pace turns a byte count into the sleep a 44.1 kHz 16-bit mono recorder would need. The
 * tests cover the licence gate, the live button and its labels, telops, comments and their length
 * limit, items and the item list, and the camera preview.
 */
package com.ralsavik.TCLive;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.app.AlertDialog;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsavik.TCLive.Model.TCAnimationManager;
import com.ralsavik.TCLive.Model.TelopQueue;
import com.ralsavik.TCLive.Model.TwitItem;
import com.ralsavik.TCLive.license.LicenceActivity;
import com.ralsavik.streaming.html5.websocket.message.Html5ErrorCode;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.function.BooleanSupplier;

import e.b.d.f.item.Item;
import stubserver.StubServer;
import stubserver.StubServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen asks for the licence first; then its live button and labels. Telops, comments, items and the
 * preview on the same screen.
 */
@RunWith( RobolectricTestRunner.class )
public class OverlayViewControllerTest
{
	/**
	 * The stub server is shared by every test in the class and by the helpers that sign users in.
	 */
	@ClassRule
	public static final StubServerRule STUB = new StubServerRule();

	/**
	 * Lets the main looper and the app's worker threads run until done holds (at most 10 s).
	 */
	public static void waitFor( BooleanSupplier done ) throws InterruptedException
	{
		// Checks at most 200 times, with a 50 ms sleep each, so the wait is about 10 s plus idle
		// time. Each pass runs the main looper's ready work, then sleeps so worker threads can
		// post results. If done already holds, nothing is idled.
		for( int i = 0; i < 200 && !done.getAsBoolean(); i++ )
		{
			idle();
			Thread.sleep( 50 );
		}
		// The condition is checked once more after the loop, so a supplier that turned true during
		// the last sleep still passes. A condition that never holds fails the test here.
		assertTrue( done.getAsBoolean() );
	}
	/**
	 * Runs on the test thread whatever the main looper has ready now. Delayed work waits until the
	 * clock is advanced, as idleFor does in the item test.
	 */
	public static void idle()
	{
		shadowOf( Looper.getMainLooper() ).idle();
	}

	/**
	 * Signs the user in at the stub server and makes it the app's session, as a login does.
	 */
	public static BaseApplication signIn( String user, String socialId, String name )
	{
		// The stub's answer is read for "devsalt" and "ssid". The user name is passed twice, also
		// as the stub's account name.
		java.util.Map<String, String> session = StubServer.signIn( user, socialId, user, name );
		BaseApplication app = (BaseApplication) org.robolectric.RuntimeEnvironment.getApplication();
		// The session fields are set directly on the shared application, the same object every
		// activity built afterwards reads.
		app.userSession.username = user;
		app.userSession.userId = socialId;
		app.userSession.setDevSalt( session.get( "devsalt" ) );
		app.userSession.setSession( session.get( "ssid" ) );
		return app;
	}

	/**
	 * Agrees to the licence the way a user does: on the licence screen that the main screen opens; the microphone
	 * gives sound at its own pace.
	 */
	static OverlayViewController openAgreed()
	{
		// The paced source must be in place before the activity is built, so any recorder the
		// screen starts reads through it.
		pacedMicrophone();
		OverlayViewController overlay = Robolectric.buildActivity( OverlayViewController.class ).setup().get();
		// The idle runs the screen's posted work, so the licence request has been started before
		// it is read.
		idle();
		ShadowActivity.IntentForResult request = shadowOf( overlay ).getNextStartedActivityForResult();
		LicenceActivity licence = Robolectric.buildActivity( LicenceActivity.class, request.intent ).setup().get();
		// The agree button sets the licence activity's result. receiveResult then hands that code
		// and intent to the main screen, as the system would when the licence screen finishes.
		licence.findViewById( R.id.licence_agree_button ).performClick();
		idle();
		shadowOf( overlay ).receiveResult( request.intent, shadowOf( licence ).getResultCode(), shadowOf( licence ).getResultIntent() );
		return overlay;
	}

	/**
	 * The microphone gives sound at its own pace (44.1 kHz, 16-bit mono), into an array or a buffer as the app
	 * reads it; Robolectric's answers at once.
	 */
	static void pacedMicrophone()
	{
		ShadowAudioRecord.setSource( new ShadowAudioRecord.AudioRecordSource()
		{
			@Override
			public int readInByteArray( byte[] data, int offset, int size, boolean blocking )
			{
				// The pause comes before the interface's default read, so each call lasts as long
				// as recording that many bytes would.
				pace( size );
				return ShadowAudioRecord.AudioRecordSource.super.readInByteArray( data, offset, size, blocking );
			}

			@Override
			public int readInDirectBuffer( ByteBuffer buffer, int size, boolean blocking )
			{
				// The same pacing applies to direct-buffer reads, whichever way the app reads the
				// microphone.
				pace( size );
				return ShadowAudioRecord.AudioRecordSource.super.readInDirectBuffer( buffer, size, blocking );
			}
		} );
	}

	/**
	 * Waits as long as the microphone takes to record that many bytes (44.1 kHz, 16-bit mono).
	 */
	static void pace( int bytes )
	{
		try
		{
			// 44,100 samples × 2 bytes gives 88,200 bytes per second. For example, 4,410 bytes →
			// 4,410 × 1000 / 88,200 = 50 ms. The long multiply keeps large sizes from overflowing
			// int before the integer division.
			Thread.sleep( bytes * 1000L / 88200 );
		}
		catch( InterruptedException e )
		{
			// Restores the interrupt flag that the caught exception cleared, so the reading thread
			// can still see it.
			Thread.currentThread().interrupt();
		}
	}

	@Test
	public void theLicenceGatesTheMainScreen()
	{
		// setup() takes the activity through create, start and resume before it is checked.
		ActivityController<OverlayViewController> controller = Robolectric.buildActivity( OverlayViewController.class ).setup();
		OverlayViewController overlay = controller.get();
		idle();
		ShadowActivity.IntentForResult request = shadowOf( overlay ).getNextStartedActivityForResult();
		assertEquals( LicenceActivity.class.getName(), request.intent.getComponent().getClassName() );

		// Leaving the licence unagreed closes the main screen.
		shadowOf( overlay ).receiveResult( request.intent, Activity.RESULT_CANCELED, null );
		// A cancelled licence result is expected to finish the main screen.
		assertTrue( overlay.isFinishing() );

		// A fresh screen that is agreed through the helper stays open; the agreement then carries
		// over to later starts.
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
		// The idle lets the click's posted work run before isLive and the streamer are checked.
		overlay.mLiveButton.performClick();
		idle();
		assertTrue( overlay.isLive );
		// No live id and no group live: the factory picks the HTML5 streamer.
		assertTrue( overlay.streamer.isHtml5() );
		assertEquals( overlay.getString( R.string.stop_live ), overlay.mLiveButton.getText().toString() );

		// The streamer's callbacks are called directly. The idle below lets their label updates,
		// posted to the main thread, run. Error 506 is expected to show Timeup's message.
		overlay.onViewerCountChanged( 3 );
		overlay.onStatsUpdated( 512f, 15f, 0f, 0f );
		overlay.onError( 506 );
		idle();
		assertEquals( overlay.getString( R.string.viewer_count, 3 ), overlay.mViewerLabel.getText().toString() );
		// A rate of 512f is expected to show without decimals, as "512 kbps".
		assertEquals( "512 kbps", overlay.bitRateLabel.getText().toString() );
		assertEquals( Html5ErrorCode.Timeup.errorMessage( overlay ), overlay.mStatusLabel.getText().toString() );

		overlay.mLiveButton.performClick();
		idle();
		assertFalse( overlay.isLive );
		assertEquals( overlay.getString( R.string.status_ready ), overlay.mStatusLabel.getText().toString() );

		// The orientation switch turns the screen between its two states.
		overlay.switchLiveOrientationButton.performClick();
		// Each click flips the screen: the first one from portrait to landscape, the second one
		// back.
		assertEquals( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, overlay.getRequestedOrientation() );
		overlay.switchLiveOrientationButton.performClick();
		assertEquals( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, overlay.getRequestedOrientation() );
	}

	@Test
	public void theTelopBarSetsAndClearsTheTelop()
	{
		OverlayViewController overlay = openAgreed();
		overlay.mTelopTextField.setText( "Welcome all" );
		overlay.mTelopAddButton.performClick();
		// Add copies the field's text to the telop label, and Remove empties it.
		assertEquals( "Welcome all", overlay.mTelopLabel.getText().toString() );
		overlay.mTelopRemoveButton.performClick();
		assertEquals( "", overlay.mTelopLabel.getText().toString() );
	}

	@Test
	public void aPostedCommentIsInTheListAfterTheNextMentions() throws Exception
	{
		String ssid = StubServer.signIn( "dave", "4004", "dave", "Dave" ).get( "ssid" );
		BaseApplication app = (BaseApplication) org.robolectric.RuntimeEnvironment.getApplication();
		app.userSession.username = "dave";
		app.userSession.userId = "4004";
		app.userSession.setSession( ssid );
		OverlayViewController overlay = openAgreed();

		// The post button opens an AlertDialog, fetched as the latest one to reach its text field
		// and send button.
		overlay.mPostButton.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		( (EditText) dialog.findViewById( R.id.comment_text ) ).setText( "Nice stream" );
		dialog.findViewById( R.id.send ).performClick();
		waitFor( () -> {
			// The comment appears only once the stub returns it in the mentions, so the list is
			// polled.
			for( TwitItem item : overlay.twitViewController.dataModel.mMentionsTwitItems )
			{
				if( "Nice stream".equals( item.textstring ) ) return true;
			}
			return false;
		} );
	}

	@Test
	public void anItemShowsItsTelopAndTheItemListToggles() throws Exception
	{
		java.util.Map<String, String> session = StubServer.signIn( "kate", "1111", "kate", "Kate" );
		BaseApplication app = (BaseApplication) org.robolectric.RuntimeEnvironment.getApplication();
		app.userSession.username = "kate";
		app.userSession.userId = "1111";
		app.userSession.setSession( session.get( "ssid" ) );
		OverlayViewController overlay = openAgreed();
		String image = "http://twitcasting.tv/userimage/erin.png";
		// Items 1 and 3 are built with a final 1 and item 2 with 0, the one the test expects to be
		// hidden.
		overlay.onItemAdded( TelopQueue.encodeItem( new Item( "1", image, "Thanks", image, "erin", "i1", "gift", 1, "", "erin", "5005", "Erin", "Star", 3, 1 ) ) );
		WebView comments = overlay.findViewById( R.id.CommentWebView );
		assertTrue( shadowOf( comments ).getLastLoadedUrl().contains( "true, ''" ) );
		ViewGroup container = (ViewGroup) overlay.mTelopBarRelativeLayout.getParent();
		// The sliding item view is expected to become the last child of the telop bar's parent.
		waitFor( () -> container.getChildAt( container.getChildCount() - 1 ) instanceof SlidingItemView );

		// The animation page reports its frame through its JS object.
		( (TCAnimationManager.JsObj) shadowOf( overlay.mAnimationWebView ).getJavascriptInterface( "androidobject" ) ).setFrame( "f1" );
		assertEquals( "f1", overlay.telopQueue.getCommand() );
		// The item list shows the user's item page: with no device salt yet, through devicesecureredirect, which hands one out.
		assertEquals( View.GONE, overlay.mItemWebView.getVisibility() );
		overlay.mToggleItemListButton.performClick();
		assertEquals( View.VISIBLE, overlay.mItemWebView.getVisibility() );
		// The item page loads asynchronously through the stub, so pageLoaded is polled before its
		// data is read.
		waitFor( () -> overlay.itemsPanel.pageLoaded );
		assertTrue( shadowOf( overlay.mItemWebView ).getLastLoadDataWithBaseURL().data.contains( "mshowitemsv4.php?tuser=kate&amp;" ) );
		// This user got no device salt before opening the screen. The salt now in the session must
		// be the one the stub issued at sign-in.
		assertEquals( session.get( "devsalt" ), app.userSession.getDevSalt() );
		overlay.mToggleItemListButton.performClick();
		assertEquals( View.GONE, overlay.mItemWebView.getVisibility() );
		// Shown again within the hour, the loaded page only updates.
		overlay.mToggleItemListButton.performClick();
		// The third click comes within the hour, so only the update script runs.
		assertEquals( "javascript:updateItems('kate')", shadowOf( overlay.mItemWebView ).getLastLoadedUrl() );

		// Queued behind the telop on screen, a hidden item is skipped and the one after it still reaches the list.
		overlay.onItemAdded( TelopQueue.encodeItem( new Item( "2", image, "Hidden", image, "erin", "i2", "gift", 1, "", "erin", "5005", "Erin", "Star", 3, 0 ) ) );
		overlay.onItemAdded( TelopQueue.encodeItem( new Item( "3", image, "Bravo", image, "erin", "i3", "gift", 1, "", "erin", "5005", "Erin", "Star", 3, 1 ) ) );
		// idleFor moves the looper clock 10 s ahead, so the telop queue's delayed steps run; a
		// plain idle would leave them waiting.
		shadowOf( Looper.getMainLooper() ).idleFor( java.time.Duration.ofSeconds( 10 ) );
		assertTrue( shadowOf( comments ).getLastLoadedUrl().contains( "Bravo" ) );
	}

	@Test
	public void aCommentIsHeldTo140Characters()
	{
		BaseApplication app = (BaseApplication) org.robolectric.RuntimeEnvironment.getApplication();
		app.userSession.username = "jack";
		app.userSession.userId = "1010";
		OverlayViewController overlay = openAgreed();
		overlay.mPostButton.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText text = dialog.findViewById( R.id.comment_text );
		TextView left = dialog.findViewById( R.id.txt_characters_left );
		View send = dialog.findViewById( R.id.send );
		CompoundButton crossPost = dialog.findViewById( R.id.twitter_switch );
		// With cross-posting off only the comment counts: 140 characters leave 0 and can be sent,
		// 141 leave -1 and disable send, and empty text disables it too.
		crossPost.setChecked( false );
		String limit = "x".repeat( 140 );
		text.setText( limit );
		assertEquals( "0", left.getText().toString() );
		assertTrue( send.isEnabled() );
		text.setText( limit + "y" );
		assertEquals( "-1", left.getText().toString() );
		assertFalse( send.isEnabled() );
		text.setText( "" );
		assertFalse( send.isEnabled() );

		// Cross-posted to Twitter, the name and link that go with the comment count too.
		crossPost.setChecked( true );
		// With cross-posting on, 120 characters already leave fewer than 20, so the added name and
		// link take more than 20 characters.
		text.setText( "x".repeat( 120 ) );
		assertFalse( send.isEnabled() );
		assertTrue( Integer.parseInt( left.getText().toString() ) < 20 );
	}

	@Test
	public void thePreviewShowsTheCameraAndTheButtonsReachIt()
	{
		// CAMERA_FACING_BACK is 0 and CAMERA_FACING_FRONT is 1, so the two cameras are registered
		// under ids 0 and 1.
		for( int facing : new int[]{ Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT } )
		{
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = facing;
			ShadowCamera.addCameraInfo( facing, info );
		}
		OverlayViewController overlay = openAgreed();
		assertEquals( overlay.layout, overlay.previewView.getParent() );
		// The Camera is reached through two private fields both named camera, one on the preview
		// and one on the object it holds.
		Camera camera = ReflectionHelpers.getField( ReflectionHelpers.getField( overlay.previewView, "camera" ), "camera" );
		assertEquals( 0, ShadowCamera.getLastOpenedCameraId() );

		Camera.Parameters parameters = camera.getParameters();
		// The parameters list both flash modes as supported before the torch button is pressed.
		shadowOf( parameters ).setSupportedFlashModes( Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH );
		camera.setParameters( parameters );
		overlay.mTorchToggleButton.performClick();
		assertEquals( Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode() );
		overlay.mAutoFocusButton.performClick();
		assertTrue( shadowOf( camera ).hasRequestedAutoFocus() );

		overlay.mCameraToggleButton.performClick();
		idle();
		// The toggle is expected to reopen the preview on id 1, the front camera registered above.
		assertEquals( 1, ShadowCamera.getLastOpenedCameraId() );
	}
}
