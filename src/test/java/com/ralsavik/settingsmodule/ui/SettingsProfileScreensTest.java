package com.ralsavik.settingsmodule.ui;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;


import com.ralsavik.TCLive.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import stubserver.StubServer;
import stubserver.StubServerRule;

import static com.ralsavik.settingsmodule.ui.SettingsScreenTest.next;
import static com.ralsavik.settingsmodule.ui.SettingsScreenTest.openSettings;
import static com.ralsavik.settingsmodule.ui.SettingsScreenTest.signIn;
import static com.ralsavik.settingsmodule.ui.SettingsScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J22 account profile and J23 e-mail (opened from the profile screen, as the live settings open it) and J28 the
 * settings web page, against the stub server.
 */
@RunWith( RobolectricTestRunner.class )
public class SettingsProfileScreensTest
{
	@ClassRule
	public static final StubServerRule STUB = new StubServerRule();

	/** The live settings' profile row: the account fetched from the server, its profile screen opened. */
	private static SettingsAccountActivity openProfile( String userid ) throws InterruptedException
	{
		signIn( userid );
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
		assertEquals( Activity.RESULT_OK, shadowOf( profile ).getResultCode() );
		assertEquals( "Lena L", StubServer.userSetting( "lena", "name" ) );
		assertEquals( "Live every evening", StubServer.userSetting( "lena", "profile" ) );
	}

	@Test
	public void theEmailAddressIsSavedAtTheServer() throws Exception
	{
		SettingsAccountActivity profile = openProfile( "mona" );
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
		settings.findViewById( R.id.help_view ).performClick();
		SettingsWebActivity page = next( SettingsWebActivity.class ).get();
		WebView web = page.findViewById( R.id.web_view );
		assertTrue( shadowOf( web ).getLastLoadedUrl().endsWith( "/indexlicense.php" ) );
	}
}
