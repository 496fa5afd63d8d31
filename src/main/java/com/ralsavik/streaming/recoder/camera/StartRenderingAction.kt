/*
 * Captures a render thread, surface, size, screen rotation and camera facing as a no-argument
 * action; invoking it calls releaseResources on the thread.
 */
package com.ralsavik.streaming.recoder.camera

import android.view.Surface
import app.camera.size.Size

internal class StartRenderingAction(
    private val renderThread: CameraRenderThread2,
    private val surface: Surface,
    private val size: Size,
    private val screenRotation: Int,
    private val cameraFacing: CameraRenderer.CameraFacing
) : () -> Unit {
    override fun invoke() {
       renderThread.releaseResources()
    }
}
