package com.ralsavik.settingsmodule.ui;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Hosts the NG words and users screen (SettingsNgUsersFragment).
 */
public class SettingsNgUsersActivity extends SettingsHostActivity {

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SettingsNgUsersActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected Fragment createFragment(Intent intent) {
        return new SettingsNgUsersFragment();
    }
}
