package com.ralsavik.settingsmodule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.resources.LayoutRes;
import app.resources.StyleIds;
import app.resources.ViewIds;

import com.ralsavik.settingsmodule.base.BaseSettingsActivity;

/**
 * Hosts one settings fragment, made from the starting intent, in the settings toolbar layout; a host whose
 * fragment saves on demand shows the toolbar's submit item.
 */
public abstract class SettingsHostActivity extends BaseSettingsActivity {

    protected abstract Fragment createFragment(Intent intent);

    boolean hasSubmit() {
        return false;
    }

    /** What the submit item does with the hosted fragment. */
    void submit(Fragment fragment) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_settings_password);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(ViewIds.container, createFragment(getIntent()))
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (hasSubmit()) {
            getMenuInflater().inflate(StyleIds.menu_settings_password, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.action_submit && hasSubmit()) {
            submit(getSupportFragmentManager().findFragmentById(ViewIds.container));
        }
        return super.onOptionsItemSelected(item);
    }
}
