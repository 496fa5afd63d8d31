/*
 * Shared base for the login screens. onCreate gets the AppComponent from the Application, which
 * must implement ComponentProvider, and hands it to injectDependencies before subclasses run their
 * own onCreate code. setContentView finds the toolbar, installs it as the support action bar and
 * turns on the up arrow. When AppInfo.appType is "tclive", it also sets a custom action bar
 * background.
 */
package com.ralsavik.login.ui;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.network.api.AppInfo;
import app.live.login.R;
import app.di.AppComponent;
import app.di.ComponentProvider;

/**
 * Base activity for the login screens.
 */
public abstract class LoginBaseActivity extends AppCompatActivity {

	/**
	 * Cached by getToolbar; it stays null when the layout has no toolbar, so each later call looks
	 * it up again.
	 */
	private Toolbar toolbar;

	protected Toolbar getToolbar() {
		if (this.toolbar == null) {
			this.toolbar = findViewById(R.id.toolbar);
			if (this.toolbar != null) {
				setSupportActionBar(this.toolbar);
			}
		}
		return this.toolbar;
	}

	/**
	 * Hides the keyboard.
	 */
	protected void hideKeyboard() {
		final View focusedView = getCurrentFocus();
		if (focusedView != null) {
			final InputMethodManager systemService = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE
			);
			systemService.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
		}
	}

	/**
	 * Initializes the toolbar.
	 */
	protected void setupToolbar() {
		if (this.toolbar == null) {
			this.toolbar = getToolbar();
		}

		// The logo is set for every app type except "tclive".
		if (this.toolbar != null && !"tclive".equals(AppInfo.appType)) {
			this.toolbar.setLogo(R.drawable.toolbar_logo);
		}
	}

	/**
	 * Injects the dependencies.
	 */
	protected abstract void injectDependencies(
		final AppComponent component, final Application application
	);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException if the Application does not implement
		// ComponentProvider.
		final AppComponent component = ((ComponentProvider) getApplication()).getAppComponent();
		injectDependencies(component, getApplication());
	}

	@Override
	public void setContentView(final int layoutResID) {
		super.setContentView(layoutResID);
		// Installing the toolbar first makes getSupportActionBar below return it when the layout
		// has one.
		getToolbar();

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			if ("tclive".equals(AppInfo.appType)) {
				actionBar.setBackgroundDrawable(
					ContextCompat.getDrawable(this, R.drawable.action_bar_background)
				);
			}

			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}
}
