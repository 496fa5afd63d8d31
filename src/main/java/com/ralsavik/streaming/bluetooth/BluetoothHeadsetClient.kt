/*
 * Declares a Bluetooth headset client that publishes headset and SCO audio link states as an
 * Observable. It offers connect, disconnect and release calls, and the companion create builds an
 * instance from a Context.
 */
package com.ralsavik.streaming.bluetooth

import android.bluetooth.BluetoothDevice
import android.content.Context
import io.reactivex.Observable

interface BluetoothHeadsetClient {
    enum class State {
        BLUETOOTH_NOT_SUPPORTED,
        PREPARING,
        HEADSET_CONNECTED,
        HEADSET_DISCONNECTED,
        SCO_CONNECTED,
        SCO_DISCONNECTED,
    }

    fun observeState(): Observable<State>
    val connectedDevice: BluetoothDevice?
    val isScoConnected: Boolean
    fun connect()
    fun disconnect()
    fun release()

    companion object {
        fun create(context: Context): BluetoothHeadsetClient = BluetoothHeadsetClientImpl(context)
    }
}
