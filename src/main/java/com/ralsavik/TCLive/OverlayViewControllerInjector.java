package com.ralsavik.TCLive;

import com.ralsavik.TCLive.session.Session;
import com.ralsavik.streaming.bluetooth.BluetoothHeadsetClient;

import f.a;

/**
 * Static setters that assign the bluetooth client and the session straight onto an
 * OverlayViewController's fields.
 */
public final class OverlayViewControllerInjector implements a<OverlayViewController>{
    public static void injectBluetoothClient(OverlayViewController controller, BluetoothHeadsetClient client) {
        controller.bluetoothClient = client;
    }

    public static void injectSession(OverlayViewController controller, Session session) {
        controller.session = session;
    }
}
