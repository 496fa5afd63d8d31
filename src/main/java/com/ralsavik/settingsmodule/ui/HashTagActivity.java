package com.ralsavik.settingsmodule.ui;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Hosts the hashtag list (AccountListFragment).
 */
public class HashTagActivity extends SettingsHostActivity {

    /** The request of the hashtag pick, whose result the caller's screen reads. */
    public static final int REQUEST_CODE = 8;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, HashTagActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected Fragment createFragment(Intent intent) {
        return AccountListFragment.newInstance();
    }
}
