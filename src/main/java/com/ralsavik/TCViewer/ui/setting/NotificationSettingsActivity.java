package com.ralsavik.TCViewer.ui.setting;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.ralsavik.settingsmodule.ui.SettingsHostActivity;
import com.ralsavik.settingsmodule.ui.TimeSlotsFragment;

import java.util.ArrayList;

/**
 * Hosts the push time slots screen (TimeSlotsFragment), started with the slots that the server sent, or by name
 * from the settings' notification row with none, when the saved slots show.
 */
public class NotificationSettingsActivity extends SettingsHostActivity {

    public static void start(Activity activity, ArrayList<Boolean> times) {
        Intent intent = new Intent(activity, NotificationSettingsActivity.class);
        intent.putExtra("arg_times", times);
        activity.startActivity(intent);
    }

    @Override
    protected Fragment createFragment(Intent intent) {
        return TimeSlotsFragment.newInstance((ArrayList<Boolean>) intent.getSerializableExtra("arg_times"));
    }
}
