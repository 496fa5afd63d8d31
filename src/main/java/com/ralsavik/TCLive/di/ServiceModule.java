/*
 * Constructs the concrete account linker and settings store for activity-level injection; it holds
 * no state, and each call returns a new object.
 */
package com.ralsavik.TCLive.di;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralsavik.TCLive.BaseApplication;
import com.ralsavik.TCLive.accountlink.AccountLinkerImpl;
import com.ralsavik.TCLive.accountlink.AccountLinker;
import com.ralsavik.TCLive.intagram.InstagramParser;
import com.ralsavik.domainmodule.utils.AcceptLanguageProvider;
import com.ralsavik.domainmodule.utils.AccountRepository;
import app.settings.store.SettingsPreferences;
import app.settings.store.SettingsStore;

import okhttp3.OkHttpClient;

public class ServiceModule
{
	AccountLinker createApiClient( BaseApplication application, SharedPreferences preferences, AcceptLanguageProvider appUtils, OkHttpClient okHttpClient, InstagramParser helper, Context context )
	{
		// The linker receives the HTTP client, Instagram parser and preferences that are shared
		// across the app, so separate linkers still use one client and one preferences file.
		return new AccountLinkerImpl( application, preferences, appUtils, okHttpClient, helper, context );
	}

	SettingsStore createPreferenceStore( Context context, SharedPreferences preferences, AccountRepository utils )
	{
		return new SettingsPreferences( context, preferences, utils );
	}
}
