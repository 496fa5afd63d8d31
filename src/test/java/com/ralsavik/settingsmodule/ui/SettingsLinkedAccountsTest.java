package com.ralsavik.settingsmodule.ui;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.internal.FacebookInitProvider;
import com.ralsavik.TCLive.R;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.events.TwitterSessionEvent;
import stubserver.StubServer;
import stubserver.StubServerRule;

import static com.ralsavik.settingsmodule.ui.SettingsScreenTest.idle;
import static com.ralsavik.settingsmodule.ui.SettingsScreenTest.next;
import static com.ralsavik.settingsmodule.ui.SettingsScreenTest.openSettings;
import static com.ralsavik.settingsmodule.ui.SettingsScreenTest.signIn;
import static com.ralsavik.settingsmodule.ui.SettingsScreenTest.waitFor;

/**
 * J25: the linked accounts screen, opened from the profile screen that the live settings open: a Twitter session
 * (the sign-in stand-in's answer) links the account at the stub server; unlinking it clears the Twitter row only.
 */
@RunWith( RobolectricTestRunner.class )
public class SettingsLinkedAccountsTest
{
	@ClassRule
	public static final StubServerRule STUB = new StubServerRule();

	@Test
	public void twitterIsLinkedAndUnlinkedAndItsOwnRowIsCleared() throws Exception
	{
		// Android starts the Facebook SDK's init provider that the manifest declares; Robolectric leaves that to the test.
		Robolectric.setupContentProvider( FacebookInitProvider.class );
		signIn( "nico" );
		SettingsActivity settings = openSettings();
		settings.findViewById( R.id.edit_profile_view ).performClick();
		SettingsAccountActivity profile = next( SettingsAccountActivity.class ).get();
		profile.findViewById( R.id.edit_button ).performClick();
		SettingsLinkedActivity linked = next( SettingsLinkedActivity.class ).get();
		TextView twitterName = linked.findViewById( R.id.twitter_name );

		TwitterSessionEvent.post( new TwitterSession( new TwitterAuthToken( "token-1", "secret-1" ), 77L, "nico_tw" ) );
		waitFor( () -> "twitter".equals( StubServer.userSetting( "nico", "links" ) ) );
		waitFor( () -> twitterName.getText().length() > 0 );

		linked.findViewById( R.id.twitter_button ).performClick();
		idle();
		( (AlertDialog) ShadowDialog.getLatestDialog() ).getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
		waitFor( () -> "".equals( StubServer.userSetting( "nico", "links" ) ) );
		waitFor( () -> twitterName.getText().length() == 0 );
	}
}
