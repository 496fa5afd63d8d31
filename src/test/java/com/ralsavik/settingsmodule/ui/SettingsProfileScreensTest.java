/*
 * Covers the account profile, account deletion, the profile picture, the e-mail address and the
 * help web page, each reached from the settings screen that the main screen opens. openProfile
 * signs a user in, then clicks the settings screen's profile row and takes the profile screen it
 * starts. Edits go through the toolbar's submit item, and success is read as the screen finishing,
 * after which the stub server's recorded user settings are checked. Deletion has to pass two
 * confirm dialogs, and the picture is supplied as a generated PNG that the content resolver serves
 * for a gallery URI.
 */
package com.ralsavik.settingsmodule.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;


import com.ralsavik.TCLive.BaseApplication;
import com.ralsavik.TCLive.R;
import com.ralsavik.domainmodule.model.Account;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import stubserver.StubServer;
import stubserver.StubServerRule;

import static com.ralsavik.settingsmodule.ui.SettingsScreenTest.idle;
import static com.ralsavik.settingsmodule.ui.SettingsScreenTest.next;
import static com.ralsavik.settingsmodule.ui.SettingsScreenTest.openSettings;
import static com.ralsavik.settingsmodule.ui.SettingsScreenTest.signIn;
import static com.ralsavik.settingsmodule.ui.SettingsScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account profile (edited, its picture, deleted) and e-mail (opened from the profile screen, as the live settings open it) and the
 * settings web page, against the stub server.
 */
@RunWith( RobolectricTestRunner.class )
public class SettingsProfileScreensTest
{
	@ClassRule
	public static final StubServerRule STUB = new StubServerRule();

	private static SettingsAccountActivity openProfile( String userid ) throws InterruptedException
	{
		// The one-argument signIn uses a socialid of "9" followed by the id's length, so "lena"
		// signs in with "94".
		return openProfile( signIn( userid ) );
	}

	/** The live settings' profile row, for the account just signed in: fetched from the server, its profile screen opened. */
	private static SettingsAccountActivity openProfile( Account signedIn ) throws InterruptedException
	{
		SettingsActivity settings = openSettings();
		settings.findViewById( R.id.edit_profile_view ).performClick();
		return next( SettingsAccountActivity.class ).get();
	}

	@Test
	public void theProfileEditedIsSavedAtTheServer() throws Exception
	{
		SettingsAccountActivity profile = openProfile( "lena" );
		( (EditText) profile.findViewById( R.id.name_edit ) ).setText( "Lena L" );
		( (EditText) profile.findViewById( R.id.email_edit ) ).setText( "Live every evening" );
		profile.onOptionsItemSelected( new RoboMenuItem( R.id.action_submit ) );
		waitFor( profile::isFinishing );
		// RESULT_OK tells the caller that the profile was saved.
		assertEquals( Activity.RESULT_OK, shadowOf( profile ).getResultCode() );
		assertEquals( "Lena L", StubServer.userSetting( "lena", "name" ) );
		assertEquals( "Live every evening", StubServer.userSetting( "lena", "profile" ) );
	}

	@Test
	public void theAccountIsDeletedAtTheServerOnlyAfterTwoConfirmations() throws Exception
	{
		SettingsAccountActivity profile = openProfile( "nora" );
		profile.findViewById( R.id.delete_button ).performClick();
		// Two passes, one for each dialog; each pass waits for a showing AlertDialog, checks the
		// account still exists, then presses OK.
		for( int confirmation = 0; confirmation < 2; confirmation++ )
		{
			// The second confirmation follows a pause; the account is still there until it is given.
			waitFor( () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing() );
			// signIn set the name to the user id, so "nora" still being there means nothing has
			// been deleted yet.
			assertEquals( "nora", StubServer.userSetting( "nora", "name" ) );
			( (AlertDialog) ShadowDialog.getLatestDialog() ).getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
			idle();
		}
		waitFor( profile::isFinishing );
		// The result carries extra_is_deleted as true.
		assertTrue( shadowOf( profile ).getResultIntent().getBooleanExtra( "extra_is_deleted", false ) );
		// After deletion the server has no name for the user.
		assertNull( StubServer.userSetting( "nora", "name" ) );
		// The deleted account leaves the app: the main screen's session ends with it.
		assertFalse( ( (BaseApplication) profile.getApplication() ).userSession.isLoggedIn() );
	}

	/** An e-mail account's picture row: an image picked from the gallery goes to the server with the profile. */
	@Test
	@GraphicsMode( GraphicsMode.Mode.NATIVE )
	public void aPickedPictureIsSentWithTheProfile() throws Exception
	{
		// The socialid "c:olga" replaces the default "9" plus length, which gives this account the
		// picture row; native graphics let the bitmap below really encode and decode.
		SettingsAccountActivity profile = openProfile( signIn( "olga", "c:olga" ) );
		profile.findViewById( R.id.social_link_layout ).performClick();
		ShadowActivity.IntentForResult pick = shadowOf( profile ).getNextStartedActivityForResult();
		// The picture row asks the system to pick content.
		assertEquals( Intent.ACTION_GET_CONTENT, pick.intent.getAction() );
		Uri image = Uri.parse( "content://media/external/images/media/7" );
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 40 by 30 image becomes PNG bytes; the server is expected to record its size as width x
		// height, that is "40x30".
		Bitmap.createBitmap( 40, 30, Bitmap.Config.ARGB_8888 ).compress( Bitmap.CompressFormat.PNG, 100, png );
		// Each read of the URI gets a new stream over the same bytes, so the image can be opened
		// more than once.
		shadowOf( profile.getContentResolver() ).registerInputStreamSupplier( image, () -> new ByteArrayInputStream( png.toByteArray() ) );
		// The picked URI is handed back as the gallery's OK result, as if the user had chosen it.
		shadowOf( profile ).receiveResult( pick.intent, Activity.RESULT_OK, new Intent().setData( image ) );
		profile.onOptionsItemSelected( new RoboMenuItem( R.id.action_submit ) );
		waitFor( profile::isFinishing );
		assertEquals( "40x30", StubServer.userSetting( "olga", "picture" ) );
	}

	@Test
	public void theEmailAddressIsSavedAtTheServer() throws Exception
	{
		SettingsAccountActivity profile = openProfile( "mona" );
		// On the profile screen the save button opens the e-mail screen.
		profile.findViewById( R.id.save_button ).performClick();
		SettingsMailActivity mail = next( SettingsMailActivity.class ).get();
		( (EditText) mail.findViewById( R.id.name_edit_text ) ).setText( "mona@example.org" );
		mail.onOptionsItemSelected( new RoboMenuItem( R.id.action_submit ) );
		waitFor( mail::isFinishing );
		assertEquals( "mona@example.org", StubServer.userSetting( "mona", "email" ) );
	}

	@Test
	public void theHelpRowOpensTheWebPage() throws Exception
	{
		SettingsActivity settings = openSettings();
		// No user is signed in for this test; the help row opens the web screen.
		settings.findViewById( R.id.help_view ).performClick();
		SettingsWebActivity page = next( SettingsWebActivity.class ).get();
		WebView web = page.findViewById( R.id.web_view );
		// Only the page's ending is checked, so the test does not depend on the server host.
		assertTrue( shadowOf( web ).getLastLoadedUrl().endsWith( "/indexlicense.php" ) );
	}
}
