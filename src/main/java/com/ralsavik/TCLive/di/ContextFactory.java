/*
 * Exposes AppModule's application as the graph's Context, throwing NullPointerException if it were
 * null.
 */
package com.ralsavik.TCLive.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextFactory implements Factory<Context>
{
	private final AppModule appModule;

	public ContextFactory(AppModule instance)
	{
		this.appModule = instance;
	}

	public static ContextFactory create(AppModule instance)
	{
		return new ContextFactory(instance);
	}

	@Override
	public Context get()
	{
		return provideContext( appModule );
	}

	/**
	 * This context feeds the shared preferences, the HTTP client, account linkers and the settings
	 * store.
	 */
	public static Context provideContext( AppModule instance )
	{
		Context context = instance.provideContext();
		Preconditions.checkNotNull(context, "Cannot return null from a non-@Nullable @Provides method");
		return context;
	}
}
