/*
 * Base activity for settings screens that installs the layout's toolbar as the support action bar
 * each time a layout resource is set, and shows the up arrow on it. The toolbar is looked up
 * lazily and cached after the first successful lookup. For the "tclive" app type the bar also gets
 * a background drawable. hideKeyboard closes the soft keyboard for whichever view holds focus, and
 * does nothing when none does.
 */
package com.ralsavik.settingsmodule.base;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.network.api.AppInfo;
import app.core.settings.ColorIds;
import app.resources.ViewIds;

public abstract class BaseSettingsActivity extends AppCompatActivity {

	private Toolbar toolbar;

	@Nullable
	protected Toolbar getToolbar() {

		if (toolbar == null) {
			final Toolbar tmp = findViewById(ViewIds.toolbar);
			if (tmp != null) {
				toolbar = tmp;
				setSupportActionBar(toolbar);
			}
		}
		return toolbar;
	}

	public void hideKeyboard() {
		final View view = getCurrentFocus();
		if (view != null) {
			final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void setContentView(final int layout) {
		super.setContentView(layout);
		// This must follow super.setContentView so the toolbar view exists; without it, the
		// layout's toolbar is never set as the support action bar.
		getToolbar();
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			if ("tclive".equals(AppInfo.appType)) {
				actionBar.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(this, ColorIds.toolbarColor));
				actionBar.setDisplayHomeAsUpEnabled(true);
			} else {
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}
	}
}
