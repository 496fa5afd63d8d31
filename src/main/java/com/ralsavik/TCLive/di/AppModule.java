/*
 * Supplies application-wide objects built from the BaseApplication it holds. The same application
 * instance is handed out as AccountRepository, Context and BaseApplication. The rest are built
 * fresh on each call, and DaggerAppComponent's DoubleCheck wrappers turn each into one shared
 * instance.
 */
package com.ralsavik.TCLive.di;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralsavik.TCLive.BaseApplication;
import com.ralsavik.TCLive.intagram.InstagramParser;
import com.ralsavik.domainmodule.utils.AcceptLanguageProvider;
import com.ralsavik.domainmodule.utils.AccountRepository;
import com.ralsavik.streaming.bluetooth.BluetoothHeadsetClient;
import app.network.interceptor.UserAgentInterceptor;

import okhttp3.OkHttpClient;

public class AppModule
{
	private final BaseApplication application;

	public AppModule( BaseApplication application )
	{
		this.application = application;
	}

	AccountRepository provideAppUtils()
	{
		return application;
	}

	Context provideContext()
	{
		return application;
	}

	BaseApplication provideApplication()
	{
		return application;
	}

	BluetoothHeadsetClient provideBluetoothHeadset()
	{
		return BluetoothHeadsetClient.Companion.create( application );
	}

	com.google.gson.Gson provideGson()
	{
		return new com.google.gson.Gson();
	}

	InstagramParser provideInstagramHelper( com.google.gson.Gson gson )
	{
		return new InstagramParser( gson );
	}

	AcceptLanguageProvider provideDomainUtils()
	{
		return new AcceptLanguageProvider();
	}

	/**
	 * Every request through this client passes through the interceptor, which is given the
	 * application context.
	 */
	OkHttpClient provideOkHttpClient( Context context )
	{
		return new OkHttpClient.Builder()
				.addInterceptor( new UserAgentInterceptor( context ) )
				.build();
	}

	SharedPreferences providePreferences( Context context )
	{
		// Private to this app, and shared by everything that injects SharedPreferences.
		return context.getSharedPreferences( "TCViewer", Context.MODE_PRIVATE );
	}

}
