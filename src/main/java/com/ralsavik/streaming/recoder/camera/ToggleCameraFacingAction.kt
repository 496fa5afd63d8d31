/*
 * A no-argument action holding a render thread and a rotation; invoking it reads the OpenGL
 * renderer's surfaceTexture property.
 */
package com.ralsavik.streaming.recoder.camera

internal class ToggleCameraFacingAction(
    private val renderThread: CameraRenderThread2,
    private val screenRotation: Int
) : () -> Unit {
    override fun invoke() {
        renderThread.getOpenGLRenderer().surfaceTexture
    }
}
