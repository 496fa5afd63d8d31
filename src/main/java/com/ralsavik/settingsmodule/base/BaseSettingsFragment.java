/*
 * Base fragment that, in onCreate, takes the dependency graph from the hosting activity's
 * Application and hands it to the subclass's initPresenter before any view is created.
 */
package com.ralsavik.settingsmodule.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.di.settings.AppComponent;
import app.di.settings.AppComponentGraph;

public abstract class BaseSettingsFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Application must implement AppComponent, or this cast throws ClassCastException.
		initPresenter(((AppComponent) getActivity().getApplication()).getModule());
	}

	protected abstract void initPresenter(final AppComponentGraph component);
}
