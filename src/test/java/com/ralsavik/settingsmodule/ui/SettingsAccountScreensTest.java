/*
 * Exercises four account screens against the stub server: the password change, the push time
 * slots, the NG words and the point purchase. Each test signs a different user in at the stub
 * server, opens the settings screen through the main screen with the shared helpers, and reaches
 * the screen under test by its static start or by clicking a settings row. It then drives the
 * screen's inputs and checks the user settings that the stub server records. Server round trips
 * are awaited with waitFor, which keeps pumping the main looper until the condition holds, while
 * idle pumps it only once.
 */
package com.ralsavik.settingsmodule.ui;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsavik.TCLive.R;
import com.ralsavik.TCViewer.ui.setting.NotificationSettingsActivity;
import com.ralsavik.TCViewer.ui.setting.PointPurchaseActivity;
import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.settingsmodule.utils.iab.IabProduct;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import okio.ByteString;
import stubserver.StubServer;
import stubserver.StubServerRule;

import static com.ralsavik.settingsmodule.ui.SettingsScreenTest.idle;
import static com.ralsavik.settingsmodule.ui.SettingsScreenTest.next;
import static com.ralsavik.settingsmodule.ui.SettingsScreenTest.openSettings;
import static com.ralsavik.settingsmodule.ui.SettingsScreenTest.prefs;
import static com.ralsavik.settingsmodule.ui.SettingsScreenTest.row;
import static com.ralsavik.settingsmodule.ui.SettingsScreenTest.signIn;
import static com.ralsavik.settingsmodule.ui.SettingsScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Password change, push time slots, NG words, purchase: each screen opened the way its caller in
 * the settings screens opens it, talking to the stub server.
 */
@RunWith( RobolectricTestRunner.class )
public class SettingsAccountScreensTest
{
	/**
	 * The rule is static, so one stub server serves every test in the class; each test signs in
	 * its own user id, so their stored settings do not overlap.
	 */
	@ClassRule
	public static final StubServerRule STUB = new StubServerRule();

	@Test
	public void thePasswordIsCheckedHereThenChangedAtTheServer() throws Exception
	{
		Account account = signIn( "hana" );
		// The stored password must exist before the screen opens, because the server checks the
		// current password against it; the stub reports it as the MD5 hex of its UTF-8 text, which
		// the assertions below rebuild.
		StubServer.setPassword( "hana", "old-secret" );
		SettingsActivity settings = openSettings();
		SettingsPasswordActivity.start( settings, account );
		// next waits for the started intent of this class, passing over any others, then builds
		// the activity and sets it up.
		SettingsPasswordActivity screen = next( SettingsPasswordActivity.class ).get();
		EditText current = screen.findViewById( R.id.currentPasswordInput );
		EditText password = screen.findViewById( R.id.newPasswordInput );
		EditText retype = screen.findViewById( R.id.retypePasswordInput );

		// A mismatched confirmation is refused here; nothing is sent.
		current.setText( "old-secret" );
		password.setText( "new-secret" );
		// This differs from the new password only in the case of its last letter, so the screen's
		// comparison has to be case-sensitive to reject it.
		retype.setText( "new-secreT" );
		screen.onOptionsItemSelected( new RoboMenuItem( R.id.action_submit ) );
		idle();
		assertNotNull( retype.getError() );
		// The server still holds the old password's hash, which shows the refused submit sent
		// nothing.
		assertEquals( ByteString.encodeUtf8( "old-secret" ).md5().hex(), StubServer.userSetting( "hana", "password" ) );

		// A wrong current password is refused by the server.
		current.setText( "not-it" );
		// With the retype now matching, the local check passes, so only the server can turn this
		// submit down.
		retype.setText( "new-secret" );
		screen.onOptionsItemSelected( new RoboMenuItem( R.id.action_submit ) );
		waitFor( () -> ShadowToast.getLatestToast() != null );
		// The refusal shows as a toast while the screen stays open.
		assertFalse( screen.isFinishing() );

		current.setText( "old-secret" );
		screen.onOptionsItemSelected( new RoboMenuItem( R.id.action_submit ) );
		// Finishing is the success signal, and only after it is the new hash expected at the
		// server.
		waitFor( screen::isFinishing );
		assertEquals( ByteString.encodeUtf8( "new-secret" ).md5().hex(), StubServer.userSetting( "hana", "password" ) );
	}

	@Test
	public void aTimeSlotTurnedOffIsStoredAndSentWhenTheScreenCloses() throws Exception
	{
		signIn( "ines" );
		SettingsActivity settings = openSettings();
		// The row asks the server for the slots, and the screen opens with them.
		settings.findViewById( R.id.help ).performClick();
		ActivityController<NotificationSettingsActivity> screen = next( NotificationSettingsActivity.class );
		RecyclerView list = screen.get().findViewById( R.id.time_slots_list );
		// The list must hold exactly 24 slot rows, one of them labelled 03:00.
		assertEquals( 24, list.getAdapter().getItemCount() );
		row( list, android.R.id.text1, "03:00" ).performClick();
		idle();
		// The read defaults to true, so false here proves the click stored an explicit off for the
		// 03 slot.
		assertFalse( prefs().getBoolean( "alert_timetable_03", true ) );
		// Pausing the screen triggers the send. The expected prefix is traced by position: slots
		// 00, 01 and 02 stay 1, slot 03 is 0 and slot 04 is 1.
		screen.pause();
		waitFor( () -> StubServer.userSetting( "ines", "pushhours" ).startsWith( "[1, 1, 1, 0, 1" ) );

		// The notification row opens the same screen with no slots handed in: the saved ones show.
		settings.findViewById( R.id.hideNotice ).performClick();
		// The first NotificationSettingsActivity intent was already consumed above, so next finds
		// the one started by this second row.
		RecyclerView again = next( NotificationSettingsActivity.class ).get().findViewById( R.id.time_slots_list );
		// The row view is itself the CheckBox, so its checked state reflects the slot saved
		// earlier.
		assertFalse( ( (CheckBox) row( again, android.R.id.text1, "03:00" ) ).isChecked() );
	}

	@Test
	public void ngWordsAreLoadedAndSaved() throws Exception
	{
		signIn( "jude" );
		SettingsActivity settings = openSettings();
		SettingsNgUsersActivity.start( settings );
		SettingsNgUsersActivity screen = next( SettingsNgUsersActivity.class ).get();
		EditText words = screen.findViewById( R.id.ng_words_edit );
		EditText level = screen.findViewById( R.id.ng_level_edit );
		// A level of 0 appears only once the server's answer has filled the fields, so the values
		// typed below are not overwritten by that load.
		waitFor( () -> "0".equals( level.getText().toString() ) );
		words.setText( "spam\n@troll" );
		level.setText( "2" );
		screen.findViewById( R.id.ng_save_button ).performClick();
		waitFor( () -> "2".equals( StubServer.userSetting( "jude", "nglevel" ) ) );
		// The newline between the two words reaches the server unchanged; only nglevel is waited
		// on, so both values are expected to arrive together.
		assertEquals( "spam\n@troll", StubServer.userSetting( "jude", "ngwords" ) );
	}

	@Test
	public void aPurchaseAnswersUnpaid() throws Exception
	{
		signIn( "kyle" );
		SettingsActivity settings = openSettings();
		// The purchase row opens the point products (declared, as a device needs); the one tapped is bought through
		// the store, which answers unpaid.
		shadowOf( settings.getApplication() ).checkActivities( true );
		settings.findViewById( R.id.purchase ).performClick();
		PointPurchaseActivity points = next( PointPurchaseActivity.class ).get();
		// Taps the first product in the point list.
		shadowOf( (ListView) points.findViewById( R.id.point_list ) ).performItemClick( 0 );
		// The unpaid answer surfaces at once as this toast text, with no wait, and the product
		// screen stays open.
		assertEquals( "Purchase failed: Not paid.", ShadowToast.getTextOfLatestToast() );
		assertFalse( points.isFinishing() );
		// An owned purchase sent to the server is refused there.
		SettingsFragment viewer = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById( R.id.settings_container );
		// Calls the presenter directly with an owned product JSON naming points.100 and the
		// signature "sig"; the server's refusal shows as a toast containing -5.
		viewer.presenter.verifyPurchase( new IabProduct( "{\"productId\":\"points.100\"}", "sig" ) );
		waitFor( () -> ShadowToast.getLatestToast() != null && ShadowToast.getTextOfLatestToast().contains( "-5" ) );
	}
}
