package com.ralsavik.TCLive;

import com.ralsavik.streaming.bluetooth.BluetoothHeadsetClient;

import f.a;

public final class BluetoothHeadsetInjector implements a<BaseApplication> {
    /**
     * Assigns bluetoothClient directly on the given instance, without any check.
     */
    public static void injectBluetoothHeadset(BaseApplication instance, BluetoothHeadsetClient bluetoothHeadsetClient) {
        instance.bluetoothClient = bluetoothHeadsetClient;
    }
}
