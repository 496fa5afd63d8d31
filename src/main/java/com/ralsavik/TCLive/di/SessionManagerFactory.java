/*
 * Asks the activity module for a Session built on the given linker, application and settings
 * store, and throws NullPointerException if it gets null; used when injecting
 * OverlayViewController.
 */
package com.ralsavik.TCLive.di;

import com.ralsavik.TCLive.BaseApplication;
import com.ralsavik.TCLive.accountlink.AccountLinker;
import com.ralsavik.TCLive.session.Session;
import app.settings.store.SettingsStore;

import dagger.internal.Preconditions;

public final class SessionManagerFactory
{
	public static Session provideSessionManager( ActivityModule instance, AccountLinker linker, BaseApplication application, SettingsStore storage )
	{
		Session manager = instance.provideSessionManager(linker, application, storage);
		Preconditions.checkNotNull(manager, "Cannot return null from a non-@Nullable @Provides method");
		return manager;
	}
}
