package com.ralsavik.settingsmodule.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsavik.TCLive.BaseApplication;
import com.ralsavik.domainmodule.model.Account;

import com.ralsavik.TCLive.OverlayViewController;
import com.ralsavik.TCLive.R;
import com.ralsavik.TCLive.license.LicenceActivity;
import com.ralsavik.settingsmodule.widget.CheckableView;
import com.ralsavik.settingsmodule.widget.TextCheckbox;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;
import java.util.function.BooleanSupplier;

import app.network.api.CommonUtils;
import stubserver.StubServer;
import stubserver.StubServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's settings button opens the settings screen (live settings above the viewer settings);
 * a live setting changed there is stored and read back by a new settings screen. The category picker that the
 * live settings open lists the stub server's categories and stores the one picked. The hashtag list.
 */
@RunWith( RobolectricTestRunner.class )
public class SettingsScreenTest
{
	@ClassRule
	public static final StubServerRule STUB = new StubServerRule();

	static void idle()
	{
		shadowOf( Looper.getMainLooper() ).idle();
	}

	/**
	 * Lets the main looper and the app's worker threads run until done holds (at most 10 s).
	 */
	static void waitFor( BooleanSupplier done ) throws InterruptedException
	{
		for( int i = 0; i < 200 && !done.getAsBoolean(); i++ )
		{
			idle();
			Thread.sleep( 50 );
		}
		assertTrue( done.getAsBoolean() );
	}

	/**
	 * A user signed in at the stub server, kept as the app's current account (as a login keeps it).
	 */
	static Account signIn( String userid )
	{
		return signIn( userid, "9" + userid.length() );
	}

	static Account signIn( String userid, String socialid )
	{
		Map<String, String> session = StubServer.signIn( userid, socialid, userid, userid );
		Account account = new Account();
		account.setUserid( userid );
		account.setSocialid( socialid );
		account.setName( userid );
		account.setSsid( session.get( "ssid" ) );
		account.setDevsalt( session.get( "devsalt" ) );
		( (BaseApplication) RuntimeEnvironment.getApplication() ).addAccount( account );
		return account;
	}

	/**
	 * The activity of the given type that the app started next (after its worker threads have had their turn),
	 * built and shown; the other activities started before it are passed over.
	 */
	static <T extends android.app.Activity> ActivityController<T> next( Class<T> type ) throws InterruptedException
	{
		Intent[] found = new Intent[1];
		waitFor( () -> {
			Intent intent;
			while( found[0] == null && ( intent = shadowOf( RuntimeEnvironment.getApplication() ).getNextStartedActivity() ) != null )
			{
				if( type.getName().equals( intent.getComponent().getClassName() ) )
				{
					found[0] = intent;
				}
			}
			return found[0] != null;
		} );
		return Robolectric.buildActivity( type, found[0] ).setup();
	}

	static SharedPreferences prefs()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences( CommonUtils.prefsName, Context.MODE_PRIVATE );
	}

	/** Lays a list out so that its rows exist. */
	static void layOut( View view )
	{
		view.measure( View.MeasureSpec.makeMeasureSpec( 1080, View.MeasureSpec.EXACTLY ),
				View.MeasureSpec.makeMeasureSpec( 20000, View.MeasureSpec.EXACTLY ) );
		view.layout( 0, 0, 1080, 20000 );
	}

	/** The row of a laid-out list whose text view (id) starts with the text. */
	static View row( RecyclerView list, int textId, String start )
	{
		layOut( list );
		for( int i = 0; i < list.getChildCount(); i++ )
		{
			TextView text = list.getChildAt( i ).findViewById( textId );
			if( text != null && text.getText().toString().startsWith( start ) )
			{
				return list.getChildAt( i );
			}
		}
		throw new AssertionError( "no row " + start );
	}

	/**
	 * The main screen, licence agreed as a user does (on the first start), then its settings button: the settings screen it starts.
	 */
	static SettingsActivity openSettings()
	{
		OverlayViewController overlay = Robolectric.buildActivity( OverlayViewController.class ).setup().get();
		idle();
		ShadowActivity.IntentForResult request = shadowOf( overlay ).getNextStartedActivityForResult();
		if( request != null )
		{
			LicenceActivity licence = Robolectric.buildActivity( LicenceActivity.class, request.intent ).setup().get();
			licence.findViewById( R.id.licence_agree_button ).performClick();
			idle();
			shadowOf( overlay ).receiveResult( request.intent, shadowOf( licence ).getResultCode(), shadowOf( licence ).getResultIntent() );
		}
		overlay.findViewById( R.id.SettingButton ).performClick();
		idle();
		request = shadowOf( overlay ).getNextStartedActivityForResult();
		assertEquals( SettingsActivity.class.getName(), request.intent.getComponent().getClassName() );
		SettingsActivity settings = Robolectric.buildActivity( SettingsActivity.class, request.intent ).setup().get();
		idle();
		return settings;
	}

	@Test
	public void aLiveAndAViewerSettingChangedAreStoredAndShownAgain() throws Exception
	{
		signIn( "fred" );
		SettingsActivity settings = openSettings();
		assertTrue( settings.getSupportFragmentManager().findFragmentById( R.id.settings_container ) instanceof SettingsFragment );
		TextCheckbox reconnect = settings.findViewById( R.id.reconnect_checkbox );
		boolean before = reconnect.isChecked();
		reconnect.performClick();
		idle();
		assertEquals( !before, prefs().getBoolean( "ERRORRESTART", before ) );

		// A viewer setting's check row likewise; turned on, it is sent too.
		TextCheckbox secretWords = settings.findViewById( R.id.secretWords );
		assertFalse( secretWords.isChecked() );
		secretWords.performClick();
		assertTrue( prefs().getBoolean( "SECRETWORDS", false ) );
		waitFor( () -> "true".equals( StubServer.userSetting( "fred", "mybacksnotify" ) ) );
		// The post-to-social row, shown once the server names the account, sends its flag.
		CheckableView post = settings.findViewById( R.id.postTwitter );
		waitFor( () -> ( (View) post ).getVisibility() == View.VISIBLE );
		boolean posting = post.isChecked();
		( (View) post ).performClick();
		waitFor( () -> String.valueOf( !posting ).equals( StubServer.userSetting( "fred", "socialpost" ) ) );

		SettingsActivity again = openSettings();
		assertEquals( !before, ( (TextCheckbox) again.findViewById( R.id.reconnect_checkbox ) ).isChecked() );
		assertTrue( ( (TextCheckbox) again.findViewById( R.id.secretWords ) ).isChecked() );

		// Clearing the data (what the confirm dialog's OK runs), once the screen has stored what it loaded, signs out
		// and closes the settings screen.
		waitFor( () -> again.findViewById( R.id.postTwitter ).getVisibility() == View.VISIBLE );
		( (LiveSettingsFragment) again.getSupportFragmentManager().findFragmentById( R.id.live_settings_container ) ).presenter.registerCompletion();
		idle();
		assertEquals( null, ( (BaseApplication) RuntimeEnvironment.getApplication() ).getCurrentAccount() );
		assertTrue( again.isFinishing() );
		assertEquals( 12, shadowOf( again ).getResultCode() );
	}

	@Test
	public void aCategoryPickedFromTheServersListIsStored() throws Exception
	{
		signIn( "gina" );
		SettingsActivity settings = openSettings();
		settings.findViewById( R.id.group_layout ).performClick();
		idle();
		Intent next = shadowOf( settings ).getNextStartedActivityForResult().intent;
		LiveSettingsCategoryActivity picker = Robolectric.buildActivity( LiveSettingsCategoryActivity.class, next ).setup().get();
		RecyclerView list = picker.findViewById( R.id.recycler_view );
		waitFor( () -> list.getAdapter().getItemCount() > 2 );
		row( list, R.id.text, "Chat" ).performClick();
		idle();
		assertEquals( "talk.chat", prefs().getString( "CATEGORYID", "" ) );
		assertEquals( "Chat", prefs().getString( "CATEGORYTITLE", "" ) );
		assertTrue( picker.isFinishing() );
		assertEquals( android.app.Activity.RESULT_OK, shadowOf( picker ).getResultCode() );
	}

	@Test
	public void aHashtagIsAddedOnlyFromThreeCharactersAndATappedOneIsPicked() throws Exception
	{
		SettingsActivity settings = openSettings();
		settings.findViewById( R.id.hashtag_layout ).performClick();
		idle();
		HashTagActivity hashtags = next( HashTagActivity.class ).get();
		RecyclerView list = hashtags.findViewById( R.id.recycler_view );
		for( String entered : new String[] { "ab", "#tclive" } )
		{
			hashtags.findViewById( R.id.fab ).performClick();
			idle();
			AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
			( (EditText) dialog.findViewById( R.id.primary ) ).setText( entered );
			dialog.getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
			idle();
		}
		waitFor( () -> list.getAdapter().getItemCount() == 1 );
		row( list, R.id.name_text, "#tclive" ).performClick();
		idle();
		assertEquals( "#tclive", prefs().getString( "HASHTAGS", "" ) );
		assertTrue( hashtags.isFinishing() );
	}
}
