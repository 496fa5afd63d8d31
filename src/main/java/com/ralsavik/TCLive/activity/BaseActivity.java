/*
 * Base screen for activities. On creation it gets a per-activity injector from the application's
 * component. Whenever a layout is set, it hooks up an optional toolbar as the action bar, and it
 * finishes the screen when the toolbar's up arrow is pressed.
 */
package com.ralsavik.TCLive.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ralsavik.TCLive.BaseApplication;
import com.ralsavik.TCLive.R;
import com.ralsavik.TCLive.di.ActivityInjector;
import com.ralsavik.TCLive.di.ActivityModule;

public abstract class BaseActivity extends AppCompatActivity
{
	/**
	 * Built in onCreate, so subclasses may use it only after calling super.onCreate.
	 */
	protected ActivityInjector injector;

	protected void setupToolbar()
	{
		Toolbar toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		injector = BaseApplication.from(this).getLiveComponent().activityComponent(new ActivityModule(this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if( id == android.R.id.home )
		{
			finish();
		}

		return super.onOptionsItemSelected( item );
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		setupToolbar();
	}
}
