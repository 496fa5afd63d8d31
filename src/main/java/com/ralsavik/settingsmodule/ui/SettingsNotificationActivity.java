package com.ralsavik.settingsmodule.ui;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Hosts the push time slots screen (TimeSlotsFragment).
 */
public class SettingsNotificationActivity extends SettingsHostActivity {

    public static void start(Activity activity, ArrayList<Boolean> times) {
        Intent intent = new Intent(activity, SettingsNotificationActivity.class);
        intent.putExtra("arg_times", times);
        activity.startActivity(intent);
    }

    @Override
    Fragment createFragment(Intent intent) {
        return TimeSlotsFragment.newInstance((ArrayList<Boolean>) intent.getSerializableExtra("arg_times"));
    }
}
