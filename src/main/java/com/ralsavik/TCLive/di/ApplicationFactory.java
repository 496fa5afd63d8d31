/*
 * Provides the BaseApplication held by AppModule, with a null check that throws
 * NullPointerException; the instance get() forwards to the static provider.
 */
package com.ralsavik.TCLive.di;

import com.ralsavik.TCLive.BaseApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationFactory implements Factory<BaseApplication>
{
	private final AppModule appModule;

	public ApplicationFactory(AppModule instance)
	{
		this.appModule = instance;
	}

	public static ApplicationFactory create(AppModule instance)
	{
		return new ApplicationFactory(instance);
	}

	@Override
	public BaseApplication get()
	{
		return provideApplication( appModule );
	}

	/**
	 * ActivityComponentImpl also reaches this through the application provider to build sessions,
	 * licences and account linkers.
	 */
	public static BaseApplication provideApplication( AppModule instance )
	{
		BaseApplication application = instance.provideApplication();
		Preconditions.checkNotNull(application, "Cannot return null from a non-@Nullable @Provides method");
		return application;
	}
}
