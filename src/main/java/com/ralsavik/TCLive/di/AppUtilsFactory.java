/*
 * Hands out the AppModule's application as an AccountRepository, throwing NullPointerException
 * instead of returning null; get() and the static method share that path.
 */
package com.ralsavik.TCLive.di;

import com.ralsavik.domainmodule.utils.AccountRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppUtilsFactory implements Factory<AccountRepository>
{
	private final AppModule appModule;

	public AppUtilsFactory(AppModule instance)
	{
		this.appModule = instance;
	}

	/**
	 * DaggerAppComponent wraps the created factory in DoubleCheck, so get() runs at most once
	 * there.
	 */
	public static AppUtilsFactory create(AppModule instance)
	{
		return new AppUtilsFactory(instance);
	}

	@Override
	public AccountRepository get()
	{
		return provideAppUtils( appModule );
	}

	public static AccountRepository provideAppUtils( AppModule instance )
	{
		AccountRepository repository = instance.provideAppUtils();
		Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable @Provides method");
		return repository;
	}
}
