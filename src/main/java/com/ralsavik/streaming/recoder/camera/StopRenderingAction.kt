/*
 * A no-argument action that calls releaseResources on its render thread.
 */
package com.ralsavik.streaming.recoder.camera

internal class StopRenderingAction(
    private val renderThread: CameraRenderThread2
) : () -> Unit {
    override fun invoke() {
        renderThread.releaseResources()
    }
}
