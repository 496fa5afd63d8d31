/*
 * Reports changes in display rotation. Each sensor orientation event re-reads the default
 * display's rotation and calls the callback only when it differs from the last value seen. Because
 * lastRotation starts at -1, the first event after enable reports -1 as the previous value. Events
 * arrive only between enable and disable.
 */
package com.ralsavik.TCLive.support

import android.content.Context
import android.view.OrientationEventListener
import android.view.WindowManager

class OrientationMonitor(private val context: Context) {

    interface OrientationCallback {
        fun onRotationChanged(previous: Int, current: Int)
    }

    private val windowManager: WindowManager = DisplayHelper.getWindowManager(context)

    private val orientationListener = object : OrientationEventListener(context) {
        override fun onOrientationChanged(orientation: Int) {
            val display = windowManager.defaultDisplay
            val rotation = display.rotation
            if (lastRotation != rotation) {
                callback?.onRotationChanged(lastRotation, rotation)
            }
            // This is updated even when no callback is set, so a callback attached later sees only
            // later changes.
            lastRotation = rotation
        }
    }

    var callback: OrientationCallback? = null
    private var lastRotation = -1

    fun enable() {
        orientationListener.enable()
    }

    fun disable() {
        orientationListener.disable()
    }

}
