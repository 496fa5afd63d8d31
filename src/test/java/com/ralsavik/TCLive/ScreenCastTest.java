/*
 * Drives the screen cast end to end under Robolectric against a stub server that the whole class
 * shares. The helpers open the live-mode picker, grant the overlay and capture permissions with a
 * proxy projection token, and build the service that the picker asks to start. The tests find the
 * service's overlays by type in the shadow window manager and tap them, letting the screen settle
 * after each tap. Their assertions read the stub's record of the newest screen socket as a string
 * map. Other tests cover an unknown session, screen off, refused permissions, and the length
 * limits of the settings and comment views when built on their own.
 */
package com.ralsavik.TCLive;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralsavik.TCLive.screencast.view.ScreenCastLiveInfoView;
import com.ralsavik.TCLive.screencast.view.ScreenCastPostCommentView;
import com.ralsavik.TCLive.screencast.view.ScreenCastService;
import com.ralsavik.TCLive.screencast.view.ScreenCastSettingsView;
import com.ralsavik.TCLive.screencast.view.ScreenCastStartingView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;
import stubserver.StubServerRule;

import static com.ralsavik.TCLive.OverlayViewControllerTest.idle;
import static com.ralsavik.TCLive.OverlayViewControllerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live-mode picker's screen cast, from the permissions through the foreground service and its
 * overlays to a broadcast on the stub's websocket (app=screen).
 */
@RunWith( RobolectricTestRunner.class )
public class ScreenCastTest
{
	/**
	 * One stub serves every test in the class, so sockets from earlier tests stay in its records;
	 * lastSocket picks the newest screen socket for that reason.
	 */
	@ClassRule
	public static final StubServerRule STUB = new StubServerRule();

	/**
	 * Taps as a user does: the next tap comes after the screen has settled (ButterKnife ignores a tap that comes
	 * before the last one's click has been handled).
	 */
	private static void tap( View view )
	{
		view.performClick();
		// Draining the main looper lets the click's handler and anything it posted finish before
		// the test reads state or taps again.
		idle();
	}

	/**
	 * The overlay of that type that the service has in the window manager, or null.
	 */
	private static <T extends View> T overlay( Class<T> type )
	{
		WindowManager manager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService( Context.WINDOW_SERVICE );
		// The overlays are listed in the shadow window manager, and the first one of the requested
		// type is returned.
		for( View view : ( (ShadowWindowManagerImpl) Shadow.extract( manager ) ).getViews() )
		{
			if( type.isInstance( view ) )
			{
				return type.cast( view );
			}
		}
		return null;
	}

	/**
	 * What the system's capture dialog hands back when the user allows it: the projection's token (Robolectric
	 * has no media projection service; the token answers every call with nothing).
	 */
	private static Intent captureAllowed()
	{
		IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance( IMediaProjection.class.getClassLoader(),
				new Class<?>[]{ IMediaProjection.class }, ( proxy, method, args ) -> {
					Class<?> type = method.getReturnType();
					// Every call is answered by its return type: false for boolean, 0 for int, and
					// null for void and object types.
					return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
				} );
		Binder token = new Binder();
		// attachInterface makes queryLocalInterface hand back the proxy, so code that reads this
		// binder from the extras gets the projection in-process.
		token.attachInterface( projection, IMediaProjection.class.getName() );
		Bundle extras = new Bundle();
		extras.putBinder( MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token );
		return new Intent().putExtras( extras );
	}

	private static VideoModeViewController openPicker( OverlayViewController overlay )
	{
		overlay.mLiveModeButton.performClick();
		// The button only records an activity-for-result; building the picker from that intent
		// stands in for the system starting it.
		ShadowActivity.IntentForResult mode = shadowOf( overlay ).getNextStartedActivityForResult();
		VideoModeViewController picker = Robolectric.buildActivity( VideoModeViewController.class, mode.intent ).setup().get();
		idle();
		return picker;
	}

	/**
	 * From the main screen's live-mode picker to the cast's service, both permissions granted.
	 */
	private static ScreenCastService startService()
	{
		// Android installs the manifest's providers at the start; Robolectric leaves that to the test.
		Robolectric.setupContentProvider( com.squareup.picasso.PicassoProvider.class );
		OverlayViewController overlay = OverlayViewControllerTest.openAgreed();
		VideoModeViewController picker = openPicker( overlay );

		// With the overlay permission already granted, the menu item goes straight to the capture
		// request instead of the permission dialog.
		ShadowSettings.setCanDrawOverlays( true );
		shadowOf( picker ).clickMenuItem( R.id.screen_cast );
		ShadowActivity.IntentForResult capture = shadowOf( picker ).getNextStartedActivityForResult();
		// The picker reacts to RESULT_OK by starting the service. Robolectric only records that
		// start, so the service is built from the recorded intent below.
		shadowOf( picker ).receiveResult( capture.intent, Activity.RESULT_OK, captureAllowed() );
		Intent started = shadowOf( RuntimeEnvironment.getApplication() ).getNextStartedService();
		assertEquals( ScreenCastService.class.getName(), started.getComponent().getClassName() );
		// startCommand( 0, 1 ) delivers the intent with no flags and start id 1, as a first start
		// would.
		return Robolectric.buildService( ScreenCastService.class, started ).create().startCommand( 0, 1 ).get();
	}

	@Test
	public void theMenuItemStartsACastThatBroadcastsToTheStub() throws Exception
	{
		BaseApplication app = OverlayViewControllerTest.signIn( "ivy", "9009", "Ivy" );
		// On a screen whose physical dpi is not its density's, the start button still sits 16dp above the bottom.
		android.util.DisplayMetrics metrics = app.getResources().getDisplayMetrics();
		float xdpi = metrics.xdpi;
		// Physical xdpi is set to 1.5 times the density's dpi. The expected y below is then 16dp
		// in pixels, for example 32 at density 2.0.
		metrics.xdpi = metrics.densityDpi * 1.5f;
		ScreenCastService service = startService();
		assertNotNull( shadowOf( service ).getLastForegroundNotification() );
		assertEquals( Math.round( 16 * metrics.density ), ( (WindowManager.LayoutParams) overlay( ScreenCastStartingView.class ).getLayoutParams() ).y );
		// The original xdpi is put back so the rest of the test lays out with unchanged metrics.
		metrics.xdpi = xdpi;

		tap( overlay( ScreenCastStartingView.class ).startButton );
		// The start button brings up both the info overlay and the comment form, and the test
		// waits until both are in the window manager.
		waitFor( () -> overlay( ScreenCastLiveInfoView.class ) != null && overlay( ScreenCastPostCommentView.class ) != null );
		ScreenCastLiveInfoView info = overlay( ScreenCastLiveInfoView.class );
		waitFor( () -> info.currentViewerCountText.getText().toString().equals( app.getString( R.string.screen_cast_current_viewer_format, "0" ) ) );
		// The pattern accepts 00:01 to 00:09, so the timer has started and shows whole seconds.
		waitFor( () -> info.elapsedTimeText.getText().toString().matches( "00:0[1-9]" ) );
		// The screen's broadcast socket: the encoder's audio packets in PacketWriter's layout.
		waitFor( () -> Integer.parseInt( lastSocket().getOrDefault( "frames.9", "0" ) ) > 0 );
		assertEquals( "ivy", lastSocket().get( "userid" ) );
		// The stub reports "0" for malformed alongside the frame count.
		assertEquals( "0", lastSocket().get( "malformed" ) );

		// The settings panel sends a telop and a poll.
		tap( info.findViewById( R.id.settings_toggle ) );
		ScreenCastSettingsView settings = overlay( ScreenCastSettingsView.class );
		tap( settings.findViewById( R.id.telop_edit_button ) );
		settings.telopEditText.setText( "Playing chess" );
		// The Done action commits the edited telop into its display text.
		settings.telopEditText.onEditorAction( EditorInfo.IME_ACTION_DONE );
		assertEquals( "Playing chess", settings.telopText.getText().toString() );
		settings.sendPollEditText.setText( "Which opening?" );
		tap( settings.findViewById( R.id.send_poll ) );
		waitFor( () -> "2".equals( lastSocket().get( "message.subtitle" ) ) && "1".equals( lastSocket().get( "message.poll" ) ) );

		// The comment form that the cast opened posts; the comment comes back through mentions.
		ScreenCastPostCommentView form = overlay( ScreenCastPostCommentView.class );
		form.commentEditText.setText( "Hello viewers" );
		tap( form.findViewById( R.id.post_comment ) );
		waitFor( () -> {
			for( Notification n : shadowOf( (NotificationManager) app.getSystemService( Context.NOTIFICATION_SERVICE ) ).getAllNotifications() )
			{
				// String.valueOf turns a notification without text into "null", so those are
				// skipped instead of throwing.
				if( "Hello viewers".equals( String.valueOf( n.extras.getCharSequence( Notification.EXTRA_TEXT ) ) ) ) return true;
			}
			return false;
		} );
		// The posted comment also appears in the info overlay's announcement.
		assertEquals( "Hello viewers", ( (TextView) info.announcementContainer.findViewById( R.id.message ) ).getText().toString() );

		// The mic toggle mutes (the stub hears it), and end live closes the socket and the service.
		tap( info.findViewById( R.id.mic_toggle ) );
		waitFor( () -> "1".equals( lastSocket().get( "message.mute" ) ) );
		tap( info.findViewById( R.id.end_live ) );
		// The stub marks the socket with open "false" once it is closed, and the service has
		// stopped itself by then.
		waitFor( () -> "false".equals( lastSocket().get( "open" ) ) );
		assertTrue( shadowOf( service ).isStoppedBySelf() );
	}

	@Test
	public void anUnknownSessionIsSentToSignInAgain() throws Exception
	{
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		// This user and session were never signed in at the stub, so starting the cast meets an
		// authorization failure.
		app.userSession.username = "nobody";
		app.userSession.setSession( "expired" );
		ScreenCastService service = startService();
		tap( overlay( ScreenCastStartingView.class ).startButton );
		// The service stops itself, shows the authorization toast and starts the splash activity
		// to sign in again.
		waitFor( () -> shadowOf( service ).isStoppedBySelf() );
		assertTrue( ShadowToast.showedToast( app.getString( R.string.screen_cast_error_authorization_required ) ) );
		Intent signIn = shadowOf( app ).getNextStartedActivity();
		assertEquals( com.ralsavik.TCLive.activity.SpashActivity.class.getName(), signIn.getComponent().getClassName() );
	}

	@Test
	public void turningTheScreenOffEndsTheCast()
	{
		ScreenCastService service = startService();
		assertNotNull( overlay( ScreenCastStartingView.class ) );
		// The broadcast reaches registered receivers when the looper is idled. The service then
		// stops and its starting overlay is removed.
		RuntimeEnvironment.getApplication().sendBroadcast( new Intent( Intent.ACTION_SCREEN_OFF ) );
		idle();
		assertTrue( shadowOf( service ).isStoppedBySelf() );
		assertNull( overlay( ScreenCastStartingView.class ) );
	}

	@Test
	public void refusedPermissionsStartNoCast()
	{
		OverlayViewController overlay = OverlayViewControllerTest.openAgreed();
		VideoModeViewController picker = openPicker( overlay );
		String refused = picker.getString( R.string.screen_cast_permission_fail_message );

		// Without the overlay permission the app asks for it; the settings screen comes back without it.
		ShadowSettings.setCanDrawOverlays( false );
		shadowOf( picker ).clickMenuItem( R.id.screen_cast );
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		tap( dialog.getButton( DialogInterface.BUTTON_POSITIVE ) );
		ShadowActivity.IntentForResult settings = shadowOf( picker ).getNextStartedActivityForResult();
		assertEquals( Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction() );
		// Coming back canceled from settings ends with the refusal toast and no capture request.
		shadowOf( picker ).receiveResult( settings.intent, Activity.RESULT_CANCELED, null );
		assertEquals( refused, ShadowToast.getTextOfLatestToast() );

		// With it, the capture is refused in the system's dialog.
		ShadowToast.reset();
		ShadowSettings.setCanDrawOverlays( true );
		shadowOf( picker ).clickMenuItem( R.id.screen_cast );
		ShadowActivity.IntentForResult capture = shadowOf( picker ).getNextStartedActivityForResult();
		shadowOf( picker ).receiveResult( capture.intent, Activity.RESULT_CANCELED, null );
		assertEquals( refused, ShadowToast.getTextOfLatestToast() );
		assertNull( shadowOf( RuntimeEnvironment.getApplication() ).getNextStartedService() );
		// Neither refusal finishes the picker, so another mode can still be chosen.
		assertFalse( picker.isFinishing() );
	}

	@Test
	public void theTelopAndPollKeep34HalfWidthCharacters()
	{
		List<String> polls = new ArrayList<>();
		// The view is built on its own; only sent polls are recorded, and telops are ignored.
		ScreenCastSettingsView settings = new ScreenCastSettingsView( RuntimeEnvironment.getApplication(), new ScreenCastSettingsView.SettingsListener()
		{
			@Override
			public void onSend( String message )
			{
				polls.add( message );
			}

			@Override
			public void onTelop( String message )
			{
			}
		} );
		settings.show();
		settings.telopEditText.setText( "abcdefghij".repeat( 4 ) );
		// Forty half-width characters are cut to 34.
		assertEquals( "abcdefghij".repeat( 3 ) + "abcd", settings.telopEditText.getText().toString() );
		// Full-width characters count two each.
		settings.telopEditText.setText( "\u3042".repeat( 20 ) );
		// Twenty full-width characters count 40, so 17 of them (34) are kept.
		assertEquals( "\u3042".repeat( 17 ), settings.telopEditText.getText().toString() );
		settings.telopEditText.setText( "\u3042".repeat( 16 ) + "xyz" );
		// Sixteen full-width characters count 32 and two more half-width characters reach 34, so
		// the z is dropped.
		assertEquals( "\u3042".repeat( 16 ) + "xy", settings.telopEditText.getText().toString() );
		settings.sendPollEditText.setText( "q".repeat( 40 ) );
		assertEquals( 34, settings.sendPollEditText.length() );

		// An empty poll is not sent.
		settings.sendPollEditText.setText( "" );
		// The empty poll is not sent, so only the second poll reaches the listener.
		tap( settings.findViewById( R.id.send_poll ) );
		settings.sendPollEditText.setText( "Yes or no?" );
		tap( settings.findViewById( R.id.send_poll ) );
		assertEquals( Collections.singletonList( "Yes or no?" ), polls );
	}

	@Test
	public void aCommentOver140CharactersIsNotPosted()
	{
		List<String> posted = new ArrayList<>();
		ScreenCastPostCommentView form = new ScreenCastPostCommentView( RuntimeEnvironment.getApplication(),
				( comment, social ) -> posted.add( comment.getMessage() ) );
		form.show( "", null, "1000" );
		form.commentEditText.setText( "c".repeat( 141 ) );
		// With 141 characters the count shows -1 and the button is disabled, which puts the limit
		// at 140.
		assertEquals( "-1", form.leftCharacterCount.getText().toString() );
		assertFalse( form.postCommentButton.isEnabled() );
		// Calling the handler directly bypasses the disabled button; nothing is posted, because
		// the list below holds only the 140-character comment.
		form.onPostCommentClicked();
		form.commentEditText.setText( "c".repeat( 140 ) );
		assertEquals( "0", form.leftCharacterCount.getText().toString() );
		tap( form.postCommentButton );
		assertEquals( Collections.singletonList( "c".repeat( 140 ) ), posted );
	}

	/**
	 * The newest screen-cast socket that the stub saw (other tests' live sockets may open later).
	 */
	private static Map<String, String> lastSocket()
	{
		// When no screen socket exists, the empty map makes get return null and getOrDefault
		// return its default, so waiting conditions stay false instead of throwing.
		Map<String, String> last = Collections.emptyMap();
		for( Map<String, String> socket : StubServer.liveSockets() )
		{
			if( "screen".equals( socket.get( "app" ) ) )
			{
				// Each later match replaces the earlier one, so the last screen socket in the
				// stub's list is returned.
				last = socket;
			}
		}
		return last;
	}
}
