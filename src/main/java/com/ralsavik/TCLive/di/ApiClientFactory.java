/*
 * Gets the account linker from ServiceModule and rejects a null result with NullPointerException,
 * so callers always receive a non-null AccountLinker.
 */
package com.ralsavik.TCLive.di;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralsavik.TCLive.BaseApplication;
import com.ralsavik.TCLive.accountlink.AccountLinker;
import com.ralsavik.TCLive.intagram.InstagramParser;
import com.ralsavik.domainmodule.utils.AcceptLanguageProvider;

import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;

public final class ApiClientFactory
{
	public static AccountLinker provideApiClient( ServiceModule instance, BaseApplication application, SharedPreferences preferences, AcceptLanguageProvider appUtils, OkHttpClient okHttpClient, InstagramParser helper, Context context )
	{
		// A new linker is built on every call; DaggerAppComponent calls this once for each session
		// or Instagram presenter it creates.
		AccountLinker accountLinker = instance.createApiClient(application, preferences, appUtils, okHttpClient, helper, context);
		Preconditions.checkNotNull(accountLinker, "Cannot return null from a non-@Nullable @Provides method");
		return accountLinker;
	}
}
