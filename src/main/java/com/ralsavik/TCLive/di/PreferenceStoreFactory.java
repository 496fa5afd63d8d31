/*
 * Produces the settings store through ServiceModule, failing with NullPointerException on null.
 * ActivityComponentImpl calls it once for each session it builds, so every session gets its own
 * store.
 */
package com.ralsavik.TCLive.di;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralsavik.domainmodule.utils.AccountRepository;
import app.settings.store.SettingsStore;

import dagger.internal.Preconditions;

public final class PreferenceStoreFactory
{
	public static SettingsStore providePreferenceStore( ServiceModule instance, Context context, SharedPreferences preferences, AccountRepository utils )
	{
		SettingsStore store = instance.createPreferenceStore(context, preferences, utils);
		Preconditions.checkNotNull(store, "Cannot return null from a non-@Nullable @Provides method");
		return store;
	}
}
