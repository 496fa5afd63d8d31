/*
 * A no-argument action holding a render thread and a screen rotation; invoking it reads the OpenGL
 * renderer's previewSize property.
 */
package com.ralsavik.streaming.recoder.camera

internal class ScreenRotationChangeAction(
    private val renderThread: CameraRenderThread2,
    private val screenRotation: Int
) : () -> Unit {
    override fun invoke() {
        renderThread.getOpenGLRenderer().previewSize
    }
}
