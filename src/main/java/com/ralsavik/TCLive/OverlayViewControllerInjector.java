/*
 * Dagger members injector for OverlayViewController. injectMembers pulls one value from each
 * provider, first the Bluetooth headset client and then the session, and assigns them to the
 * controller's fields. The static methods allow each field to be set on its own.
 */
package com.ralsavik.TCLive;

import com.ralsavik.TCLive.session.Session;
import com.ralsavik.streaming.bluetooth.BluetoothHeadsetClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OverlayViewControllerInjector implements MembersInjector<OverlayViewController>{
    private final Provider<BluetoothHeadsetClient> clientProvider;
    private final Provider<Session> sessionProvider;

    public OverlayViewControllerInjector(Provider<BluetoothHeadsetClient> clientProvider, Provider<Session> sessionProvider) {
        this.clientProvider = clientProvider;
        this.sessionProvider = sessionProvider;
    }

    @Override
    public void injectMembers(OverlayViewController instance) {
        injectBluetoothClient(instance, clientProvider.get());
        injectSession(instance, sessionProvider.get());
    }

    public static void injectBluetoothClient(OverlayViewController controller, BluetoothHeadsetClient client) {
        controller.bluetoothClient = client;
    }

    public static void injectSession(OverlayViewController controller, Session session) {
        controller.session = session;
    }
}
