/*
 * Builds the Bluetooth headset client from AppModule for the application graph, refusing null with
 * NullPointerException.
 */
package com.ralsavik.TCLive.di;

import com.ralsavik.streaming.bluetooth.BluetoothHeadsetClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BluetoothHeadsetFactory implements Factory<BluetoothHeadsetClient>
{
	private final AppModule appModule;

	public BluetoothHeadsetFactory(AppModule instance)
	{
		this.appModule = instance;
	}

	public static BluetoothHeadsetFactory create(AppModule instance)
	{
		return new BluetoothHeadsetFactory(instance);
	}

	/**
	 * Creates a new client per call; DaggerAppComponent memoizes it, so the application and every
	 * overlay controller share one instance.
	 */
	@Override
	public BluetoothHeadsetClient get()
	{
		return provideBluetoothHeadset( appModule );
	}

	public static BluetoothHeadsetClient provideBluetoothHeadset( AppModule instance )
	{
		BluetoothHeadsetClient client = instance.provideBluetoothHeadset();
		Preconditions.checkNotNull(client, "Cannot return null from a non-@Nullable @Provides method");
		return client;
	}
}
