/*
 * A no-argument action that passes its stored float to setZoom on the render thread's OpenGL
 * renderer.
 */
package com.ralsavik.streaming.recoder.camera

internal class FrameRateChangeAction(
    private val renderThread: CameraRenderThread2,
    private val frameRate: Float
) : () -> Unit {
    override fun invoke() {
        renderThread.getOpenGLRenderer().setZoom(frameRate)
    }
}
