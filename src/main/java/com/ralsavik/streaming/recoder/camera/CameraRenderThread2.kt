/*
 * Handler thread subclass that owns one CameraController. On release it removes any pending task
 * from the handler and then runs the stored command. config is lateinit, so it must be assigned
 * before releaseResources is called.
 */
package com.ralsavik.streaming.recoder.camera

import android.os.Handler
import com.ralsavik.base.infra.os.AbstractHandlerThread

internal class CameraRenderThread2 : AbstractHandlerThread<Handler>("") {

    private val openGLRenderer = CameraController()
    private lateinit var config: PlaceholderCommand
    private var pendingTask: Runnable? = null

    override fun createHandler(): Handler = Handler()

    override fun onLooperReleased() {}

    fun getOpenGLRenderer(): CameraController = openGLRenderer

    fun releaseResources() {
        pendingTask?.let { handler?.removeCallbacks(it) }
        config.execute()
    }
}
