package com.ralsavik.settingsmodule.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import com.ralsavik.settingsmodule.base.BaseSettingsActivity;

/**
 * Hosts the NG words and users screen (SettingsNgUsersFragment) in the settings toolbar layout.
 */
public class SettingsNgUsersActivity extends BaseSettingsActivity {

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SettingsNgUsersActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_settings_password);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            getSupportFragmentManager().beginTransaction()
                    .replace(ViewIds.container, new SettingsNgUsersFragment())
                    .commit();
        }
    }
}
