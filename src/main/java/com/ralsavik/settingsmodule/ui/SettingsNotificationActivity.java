package com.ralsavik.settingsmodule.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import java.util.ArrayList;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import com.ralsavik.settingsmodule.base.BaseSettingsActivity;

/**
 * Hosts the push time slots screen (TimeSlotsFragment) in the settings toolbar layout.
 */
public class SettingsNotificationActivity extends BaseSettingsActivity {

    public static void start(Activity activity, ArrayList<Boolean> times) {
        Intent intent = new Intent(activity, SettingsNotificationActivity.class);
        intent.putExtra("arg_times", times);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_settings_password);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            getSupportFragmentManager().beginTransaction()
                    .replace(ViewIds.container, TimeSlotsFragment.newInstance((ArrayList<Boolean>) intent.getSerializableExtra("arg_times")))
                    .commit();
        }
    }
}
