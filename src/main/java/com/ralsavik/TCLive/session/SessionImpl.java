package com.ralsavik.TCLive.session;

import com.ralsavik.TCLive.BaseApplication;
import com.ralsavik.TCLive.accountlink.AccountLinker;
import app.settings.store.SettingsStore;

public class SessionImpl implements Session
{
	private final SessionObserver observer;
	private final AccountLinker accountLinker;
	private final BaseApplication application;
	private final SettingsStore storage;

	public SessionImpl( SessionObserver observer, AccountLinker accountLinker, BaseApplication application, SettingsStore storage )
	{
		this.observer = observer;
		this.accountLinker = accountLinker;
		this.application = application;
		this.storage = storage;
	}
}
