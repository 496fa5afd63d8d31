/*
 * Checks linking and unlinking of Twitter, Facebook, Instagram and YouTube on the linked accounts
 * screen. openLinked signs a user in and walks from the settings screen through the profile screen
 * to that screen. The sign-in is completed differently for each network: Twitter by posting a
 * session event, Facebook through the login tests' helper, and Instagram and YouTube through
 * signInOnTheWeb. That helper fetches the web page's URL from the stub server without following
 * redirects and hands the redirect target to the page's WebView client. linkedThenUnlinked then
 * waits until the server's links value names the network and the row shows a name, confirms the
 * unlink dialog, and waits until both are empty again.
 */
package com.ralsavik.settingsmodule.ui;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.internal.FacebookInitProvider;
import com.ralsavik.TCLive.R;
import com.ralsavik.login.LoginScreensTest;
import com.ralsavik.login.ui.InstagramWebLoginActivity;
import com.ralsavik.login.ui.YouTubeWebLoginActivity;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


import app.events.TwitterSessionEvent;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;
import stubserver.StubServerRule;

import static com.ralsavik.settingsmodule.ui.SettingsScreenTest.idle;
import static com.ralsavik.settingsmodule.ui.SettingsScreenTest.next;
import static com.ralsavik.settingsmodule.ui.SettingsScreenTest.openSettings;
import static com.ralsavik.settingsmodule.ui.SettingsScreenTest.signIn;
import static com.ralsavik.settingsmodule.ui.SettingsScreenTest.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The linked accounts screen, opened from the profile screen that the live settings open: each network's
 * sign-in (the stand-ins' answers) links the account at the stub server; unlinking it clears that network's row.
 */
@RunWith( RobolectricTestRunner.class )
public class SettingsLinkedAccountsTest
{
	/**
	 * One stub server serves the whole class; each test links a distinct user, so the links values
	 * stay separate.
	 */
	@ClassRule
	public static final StubServerRule STUB = new StubServerRule();

	/**
	 * Each call starts a fresh settings screen and pushes the profile and linked screens on top,
	 * using next to pick up each started intent.
	 */
	private static SettingsLinkedActivity openLinked( String userid ) throws Exception
	{
		// Android starts the Facebook SDK's init provider that the manifest declares; Robolectric leaves that to the test.
		Robolectric.setupContentProvider( FacebookInitProvider.class );
		signIn( userid );
		SettingsActivity settings = openSettings();
		// The profile row opens the profile screen, and its edit button in turn opens the linked
		// screen.
		settings.findViewById( R.id.edit_profile_view ).performClick();
		SettingsAccountActivity profile = next( SettingsAccountActivity.class ).get();
		profile.findViewById( R.id.edit_button ).performClick();
		return next( SettingsLinkedActivity.class ).get();
	}

	/** Waits for the link at the server and on its row, then unlinks it with the row's button and checks both cleared. */
	private static void linkedThenUnlinked( SettingsLinkedActivity linked, String userid, String network, int button, int name )
			throws Exception
	{
		// The row is looked up once, so the waits below keep polling the same view as it fills and
		// then clears.
		TextView row = linked.findViewById( name );
		// While a single network is linked, the links value is exactly that network's name; after
		// unlinking it is the empty string.
		waitFor( () -> network.equals( StubServer.userSetting( userid, "links" ) ) );
		waitFor( () -> row.getText().length() > 0 );

		// On a linked network the same button unlinks, but only after the confirm dialog; idle
		// lets that dialog show.
		linked.findViewById( button ).performClick();
		idle();
		( (AlertDialog) ShadowDialog.getLatestDialog() ).getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
		waitFor( () -> "".equals( StubServer.userSetting( userid, "links" ) ) );
		waitFor( () -> row.getText().length() == 0 );
	}

	/** The button opens the network's web sign-in, where the user agrees; its redirect's code is handed back to the screen. */
	private static void signInOnTheWeb( SettingsLinkedActivity linked, int button, Class< ? extends Activity > type, int webView, String form )
			throws Exception
	{
		linked.findViewById( button ).performClick();
		// The button starts the web sign-in for a result, and that request's intent builds the web
		// activity so its result can be routed back.
		ShadowActivity.IntentForResult request = shadowOf( linked ).getNextStartedActivityForResult();
		Activity web = Robolectric.buildActivity( type, request.intent ).setup().get();
		WebView page = web.findViewById( webView );
		// Redirects are not followed, so the response keeps its Location header; the form text is
		// appended to the page's URL as extra query parameters, for example "&username=gram.nico"
		// for Instagram and nothing for YouTube.
		okhttp3.Response answer = new OkHttpClient.Builder().followRedirects( false ).build()
				.newCall( new Request.Builder().url( shadowOf( page ).getLastLoadedUrl() + form ).build() ).execute();
		// The client must claim the redirect, returning true, which is where the web screen takes
		// the code and sets its result.
		assertTrue( shadowOf( page ).getWebViewClient().shouldOverrideUrlLoading( page, answer.header( "Location" ) ) );
		shadowOf( linked ).receiveResult( request.intent, shadowOf( web ).getResultCode(), shadowOf( web ).getResultIntent() );
	}

	@Test
	public void twitterIsLinkedAndUnlinkedAndItsOwnRowIsCleared() throws Exception
	{
		SettingsLinkedActivity linked = openLinked( "nico" );
		// The Twitter link needs no screen of its own: a session for user 77 posted as an event is
		// enough for the linked screen to link it.
		TwitterSessionEvent.post( new TwitterSession( new TwitterAuthToken( "77-token-1", "secret-1" ), 77L, "nico_tw" ) );
		linkedThenUnlinked( linked, "nico", "twitter", R.id.twitter_button, R.id.twitter_name );
	}

	@Test
	public void facebookIsLinkedWithTheTokenOfItsLoginScreenAndUnlinked() throws Exception
	{
		SettingsLinkedActivity linked = openLinked( "fbnico" );
		linked.findViewById( R.id.facebook_button ).performClick();
		// Facebook's login screen is started for a result; the shared helper answers it with a
		// token and user id.
		ShadowActivity.IntentForResult facebook = shadowOf( linked ).getNextStartedActivityForResult();

		LoginScreensTest.facebookAgrees( linked, facebook, "fb-token-j25", "1002" );
		linkedThenUnlinked( linked, "fbnico", "facebook", R.id.facebook_button, R.id.facebook_name );
	}

	@Test
	public void instagramIsLinkedWithTheCodeOfItsWebLoginAndUnlinked() throws Exception
	{
		SettingsLinkedActivity linked = openLinked( "ignico" );
		signInOnTheWeb( linked, R.id.instagram_button, InstagramWebLoginActivity.class, R.id.web_view, "&username=gram.nico" );
		linkedThenUnlinked( linked, "ignico", "instagram", R.id.instagram_button, R.id.instagram_name );
	}

	@Test
	public void youTubeIsLinkedWithTheCodeOfItsWebLoginAndUnlinked() throws Exception
	{
		SettingsLinkedActivity linked = openLinked( "ytnico" );
		// A callback that does not bring back the request's state is not taken.
		linked.findViewById( R.id.youtube_button ).performClick();
		Activity web = Robolectric.buildActivity( YouTubeWebLoginActivity.class, shadowOf( linked ).getNextStartedActivityForResult().intent ).setup().get();
		WebView page = web.findViewById( R.id.youtube_web_view );
		// The state parameter here does not match the request's own state, so the callback is
		// ignored and the web screen does not finish.
		shadowOf( page ).getWebViewClient().shouldOverrideUrlLoading( page, "https://service.example/authgoogle.php?type=youtube&code=abc&state=other" );
		assertFalse( web.isFinishing() );

		// The button is tapped again, so the web sign-in works from a second, fresh request.
		signInOnTheWeb( linked, R.id.youtube_button, YouTubeWebLoginActivity.class, R.id.youtube_web_view, "" );
		linkedThenUnlinked( linked, "ytnico", "youtube", R.id.youtube_button, R.id.youtube_name );
	}
}
