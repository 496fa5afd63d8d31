/*
 * Copies a fixed set of settings once from the app's default SharedPreferences into the private
 * "TCViewer" file, and sets a flag so later calls skip the copy. Copying needs both a user id and
 * an account, and the account is also sent to Crashlytics as the user id and custom keys. When the
 * user id is empty, the flag is set without copying anything.
 */
package com.ralsavik.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralsavik.TCLive.R;
import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.settingsmodule.presenter.LiveSettingsPresenter;

import app.network.api.StringUtils;

import timber.log.Timber;
public class SinglePreferencesMigrator {
    /**
     * Key of the boolean flag in the new file; once it is true, migrate copies nothing.
     */
    public static final String SINGLE_PREFERENCES_MIGRATED = "single_preferences_migrated";

    private static void assignUserToCrashlytics(Account account) {
        FirebaseCrashlytics.getInstance().setUserId(account.getUserid());
        FirebaseCrashlytics.getInstance().setCustomKey("name", account.getName());
        FirebaseCrashlytics.getInstance().setCustomKey("screen", account.getScreen());
        FirebaseCrashlytics.getInstance().setCustomKey("socialid", account.getSocialid());
        FirebaseCrashlytics.getInstance().setCustomKey("socialtype", account.getSocialType());
    }

    public static void migrate(Context context, String userId, Account account) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences newPreferences = context.getSharedPreferences("TCViewer", 0);
        SharedPreferences oldPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // 1. Migrate only if not already migrated.
        // 2. Skips migration if logged-in account is unknown and tries again on a later call.
        if (!newPreferences.getBoolean(SINGLE_PREFERENCES_MIGRATED, false) && !StringUtils.isEmpty(userId) && account != null) {

            SharedPreferences.Editor e = newPreferences.edit();

            // Each value is read from the old file with a default, so a key missing there is
            // written with that default rather than skipped.
            e.putLong("LASTSECUREREDIRECT", oldPreferences.getLong("LASTSECUREREDIRECT", 0));
            e.putString("CATEGORYID", oldPreferences.getString("CATEGORYID", ""));
            e.putString("CATEGORYTITLE", oldPreferences.getString("CATEGORYTITLE", Stdlib.getLocalizedString(R.string.no_category)));

            LiveSettingsPresenter.CheckLiveSettingsField force48kHzField = LiveSettingsPresenter.CheckLiveSettingsField.PREF_FORCE_48KHZ;
            e.putBoolean(force48kHzField.getValue(), oldPreferences.getBoolean(force48kHzField.getValue(), false));

            e.putBoolean("ISLOGINCODE", oldPreferences.getBoolean("ISLOGINCODE", false));
            e.putInt("LOGINVERSION", oldPreferences.getInt("LOGINVERSION", 0));
            // POSTTWITTER and the item effect flag default to true; the other booleans default to
            // false.
            e.putBoolean("POSTTWITTER", oldPreferences.getBoolean("POSTTWITTER", true));

            LiveSettingsPresenter.CheckLiveSettingsField ttsField = LiveSettingsPresenter.CheckLiveSettingsField.PREF_TEXT_TO_SPEECH;
            e.putBoolean(ttsField.getValue(), oldPreferences.getBoolean(ttsField.getValue(), false));

            String str = "mgirating text to speech:";
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(str);
            stringBuilder.append(oldPreferences.getBoolean(ttsField.getValue(), false));
            // Logs the old text to speech value at error level.
            Timber.e(stringBuilder.toString());

            LiveSettingsPresenter.CheckLiveSettingsField itemEffectField = LiveSettingsPresenter.CheckLiveSettingsField.PREF_ITEM_EFFECT;
            e.putBoolean(itemEffectField.getValue(), oldPreferences.getBoolean(itemEffectField.getValue(), true));

            // Only the entry for the current user id is copied; entries for other ids stay in the
            // old file.
            e.putLong("OFFICIALACCOUNT_"+userId, oldPreferences.getLong("OFFICIALACCOUNT_"+userId, 0));

            e.putBoolean(SINGLE_PREFERENCES_MIGRATED, true);

            // Runs before apply, so Crashlytics gets the account while the edits are still
            // unwritten.
            assignUserToCrashlytics(account);

            // apply writes asynchronously, and the flag and the copied values are stored together
            // in one commit.
            e.apply();
        }

        // Without a user id there is nothing to migrate.
        if (StringUtils.isEmpty(userId)) {
            SharedPreferences.Editor e = newPreferences.edit();

            e.putBoolean(SINGLE_PREFERENCES_MIGRATED, true);

            e.apply();
        }
    }
}
