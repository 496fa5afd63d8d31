/*
 * Passes the system screen-on and screen-off broadcasts to a ScreenStatusListener once register
 * has been called with a Context.
 */
package com.ralsavik.TCLive.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class ScreenStatusChangedReceiver(private val listener: ScreenStatusListener) : BroadcastReceiver() {

    fun register(context: Context) {
        // The same receiver is registered twice with separate filters, and the single
        // unregisterReceiver call removes both.
        context.registerReceiver(this, IntentFilter(Intent.ACTION_SCREEN_ON))
        context.registerReceiver(this, IntentFilter(Intent.ACTION_SCREEN_OFF))
    }

    fun unregister(context: Context) {
        context.unregisterReceiver(this)
    }

    override fun onReceive(context: Context, intent: Intent) {
        when(intent.action) {
            Intent.ACTION_SCREEN_ON -> listener.onScreenOn()
            Intent.ACTION_SCREEN_OFF -> listener.onScreenOff()
        }
    }


    interface ScreenStatusListener {
        /**
         * Has an empty default body, so implementers must override only onScreenOff.
         */
        fun onScreenOn() {}
        fun onScreenOff()
    }
}
