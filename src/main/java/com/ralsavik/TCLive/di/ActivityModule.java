/*
 * Builds activity-scoped presenters and sessions, each wired back to the activity it was created
 * for. Each provider casts that activity to the view or observer interface it needs. Calling one
 * for an activity that doesn't implement that interface throws ClassCastException.
 */
package com.ralsavik.TCLive.di;

import android.app.Activity;

import com.ralsavik.TCLive.BaseApplication;
import com.ralsavik.TCLive.accountlink.AccountLinker;
import com.ralsavik.TCLive.intagram.ImagePresenter;
import com.ralsavik.TCLive.intagram.ImageView2;
import com.ralsavik.TCLive.intagram.InstagramChoosePresenter;
import com.ralsavik.TCLive.license.LicenceActions;
import com.ralsavik.TCLive.license.LicenceView;
import com.ralsavik.TCLive.license.LicencePresenter;
import com.ralsavik.TCLive.session.Session;
import com.ralsavik.TCLive.session.SessionImpl;
import com.ralsavik.TCLive.session.SessionObserver;
import app.settings.store.SettingsStore;

public class ActivityModule
{

	private final Activity activity;

	public ActivityModule( Activity activity )
	{
		this.activity = activity;
	}

	/**
	 * Each call constructs a new session; any reuse is up to the caller.
	 */
	Session provideSessionManager( AccountLinker accountLinker, BaseApplication application, SettingsStore storage )
	{
		return new SessionImpl( ( SessionObserver ) activity, accountLinker, application, storage );
	}

	LicenceActions provideLicence( BaseApplication application )
	{
		return new LicencePresenter( ( LicenceView ) activity, application );
	}

	ImagePresenter provideInstagram( AccountLinker linker )
	{
		return new InstagramChoosePresenter( ( ImageView2 ) activity, linker );
	}

}
