/*
 * Calls the given callback each time the system broadcasts a configuration change, from register
 * until unregister.
 */
package com.ralsavik.base.infra.os

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class ConfigurationChangedReceiver(private val onChanged: () -> Unit) : BroadcastReceiver() {

    fun register(context: Context) {
        context.registerReceiver(this, IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED))
    }

    /**
     * Must pair with register on the same context, since Android throws IllegalArgumentException
     * for a receiver that is not registered.
     */
    fun unregister(context: Context) {
        context.unregisterReceiver(this)
    }

    override fun onReceive(context: Context, intent: Intent) = onChanged()
}
