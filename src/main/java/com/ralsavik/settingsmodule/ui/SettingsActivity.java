package com.ralsavik.settingsmodule.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralsavik.TCLive.R;
import com.ralsavik.settingsmodule.base.BaseSettingsActivity;

/**
 * The settings screen opened from the main screen's settings button: the live settings
 * (LiveSettingsFragment) above the viewer settings (SettingsFragment), both told whether a live
 * is on. The live settings end the screen with their own result codes.
 */
public class SettingsActivity extends BaseSettingsActivity
        implements LiveSettingsFragment.LiveSettingsListener, SettingsFragment.RefreshListener {

    private static final String ARG_IS_ON_LIVE = "arg_is_on_live";
    private static final String ARG_IS_GROUP = "arg_is_group";

    public static void start(Activity activity, boolean isOnLive, boolean isGroup, int requestCode) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        intent.putExtra(ARG_IS_ON_LIVE, isOnLive);
        intent.putExtra(ARG_IS_GROUP, isGroup);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        if (savedInstanceState == null) {
            boolean isOnLive = getIntent().getBooleanExtra(ARG_IS_ON_LIVE, false);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.live_settings_container,
                            LiveSettingsFragment.newInstance(isOnLive, getIntent().getBooleanExtra(ARG_IS_GROUP, false)))
                    .replace(R.id.settings_container, SettingsFragment.newInstance(isOnLive))
                    .commit();
        }
    }

    /**
     * Hands the results of the screens that the two parts started from this activity back to them: a
     * category pick (request 9) and a hashtag pick to the live settings; a login (the viewer settings'
     * request 1) and the profile screen's edits to both. An account deleted there leaves both parts.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LiveSettingsFragment live = (LiveSettingsFragment) getSupportFragmentManager().findFragmentById(R.id.live_settings_container);
        if (requestCode == LiveSettingsCategoryActivity.REQUEST_CODE) {
            live.refreshStatusText();
        } else if (requestCode == HashTagActivity.REQUEST_CODE) {
            live.refreshLoginIfReady();
        } else if (data != null && data.getBooleanExtra("extra_is_deleted", false)) {
            recreate();
        } else {
            live.refreshAccountIfReady();
            ((SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.settings_container)).showAccountChanged();
        }
    }

    /**
     * A language change redraws both parts in the new language.
     */
    @Override
    public void onLanguageChanged() {
        recreate();
    }

    @Override
    public void onRefresh() {
        recreate();
    }
}
