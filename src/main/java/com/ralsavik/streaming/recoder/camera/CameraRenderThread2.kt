package com.ralsavik.streaming.recoder.camera

import android.os.Handler
import com.ralsavik.base.infra.os.AbstractHandlerThread

internal class CameraRenderThread2 : AbstractHandlerThread<Handler>(null) {

    private lateinit var openGLRenderer: CameraController
    private lateinit var config: PlaceholderCommand
    private var pendingTask: Runnable? = null

    /**
     * Removes only the most recent pending task, then runs config; config must be set first or
     * lateinit access throws.
     */
    private fun removePendingCallbacks() {
        pendingTask?.let { handler?.removeCallbacks(it) }
        config.execute()
    }
}
