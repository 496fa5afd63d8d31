package com.ralsavik.base.utils.audio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Calls onVolumeChanged on every stream volume change broadcast.
 */
class VolumeChangedReceiver(private val onVolumeChanged: () -> Unit) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == VOLUME_CHANGED_ACTION) {
            onVolumeChanged()
        }
    }

    companion object {
        const val VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION"

        fun intentFilter(): IntentFilter = IntentFilter(VOLUME_CHANGED_ACTION)
    }
}
