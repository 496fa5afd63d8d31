package com.ralsavik.settingsmodule.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import com.ralsavik.settingsmodule.base.BaseSettingsActivity;

/**
 * Hosts the hashtag list (AccountListFragment) in the settings toolbar layout.
 */
public class HashTagActivity extends BaseSettingsActivity {

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, HashTagActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_settings_password);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            getSupportFragmentManager().beginTransaction()
                    .replace(ViewIds.container, AccountListFragment.newInstance())
                    .commit();
        }
    }
}
