package com.ralsavik.settingsmodule.ui;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Hosts the hashtag list (AccountListFragment).
 */
public class HashTagActivity extends SettingsHostActivity {

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, HashTagActivity.class);
        activity.startActivity(intent);
    }

    @Override
    Fragment createFragment(Intent intent) {
        return AccountListFragment.newInstance();
    }
}
