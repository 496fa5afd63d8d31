package com.ralsavik.TCLive.license;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralsavik.TCLive.BaseApplication;

import app.network.api.AppInfo;
import app.network.api.CommonUtils;

/**
 * Keeps the user's agreement to the licence in the "LICENSEAGREED" preference, which
 * AccountManager.clearDevSalt clears again.
 */
public class LicencePresenter implements LicenceActions
{
	private final LicenceView view;
	private final BaseApplication application;

	public LicencePresenter( LicenceView view, BaseApplication application )
	{
		this.view = view;
		this.application = application;
	}

	public static boolean isAgreed( Context context )
	{
		return !context.getSharedPreferences( CommonUtils.prefsName, Context.MODE_PRIVATE ).getString( "LICENSEAGREED", "" ).isEmpty();
	}

	@Override
	public void loadLicence()
	{
		view.showLicence( AppInfo.getLicenseUrl() );
	}

	@Override
	public void agree()
	{
		SharedPreferences.Editor edit = application.getSharedPreferences( CommonUtils.prefsName, Context.MODE_PRIVATE ).edit();
		edit.putString( "LICENSEAGREED", "1" );
		edit.commit();
		view.onAgreed();
	}
}
