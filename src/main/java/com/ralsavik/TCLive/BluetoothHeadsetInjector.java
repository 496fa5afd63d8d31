/*
 * Dagger members injector that takes a BluetoothHeadsetClient from its provider when injectMembers
 * runs and stores it in the application's bluetoothClient field through the static helper.
 */
package com.ralsavik.TCLive;

import com.ralsavik.streaming.bluetooth.BluetoothHeadsetClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BluetoothHeadsetInjector implements MembersInjector<BaseApplication> {
    private final Provider<BluetoothHeadsetClient> clientProvider;

    public BluetoothHeadsetInjector(Provider<BluetoothHeadsetClient> clientProvider) {
        this.clientProvider = clientProvider;
    }

    @Override
    public void injectMembers(BaseApplication instance) {
        injectBluetoothHeadset(instance, clientProvider.get());
    }

    /**
     * Writes the field directly and needs a non-null instance, so callers can set the client
     * without a provider.
     */
    public static void injectBluetoothHeadset(BaseApplication instance, BluetoothHeadsetClient bluetoothHeadsetClient) {
        instance.bluetoothClient = bluetoothHeadsetClient;
    }
}
