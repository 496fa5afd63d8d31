/*
 * Runs the camera preview on a handler thread, queuing each public call through runOnHandlerThread
 * so the camera controller and the OpenGL renderer are driven from that thread. The renderer is
 * created when the looper is prepared. When the looper is released, the renderer is released and
 * the camera preview is stopped. Starting a preview first tears down any current one. It then
 * attaches the window surface, hands a fresh SurfaceTexture to the camera, and lays out the drawn
 * image from what the camera reports.
 */
package com.ralsavik.streaming.recoder.camera

import android.os.Handler
import android.view.SurfaceHolder
import app.camera.size.Size
import com.ralsavik.base.infra.os.AbstractHandlerThread
import com.ralsavik.streaming.codec.core.EncodeResult

internal class CameraRenderThread(
    private val encoderResultAvailable: (EncodeResult) -> Unit
) : AbstractHandlerThread<Handler>("") {

    /**
     * Assigned only in onLooperPrepared, so any call that reaches it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var openGLCameraRenderer: OpenGLCameraRenderer

    private val cameraController = CameraController2()

    override fun createHandler(): Handler {
        // Handler() binds to the Looper of whichever thread calls createHandler.
        return Handler()
    }

    fun autoFocus() {
        runOnHandlerThread {
            cameraController.triggerAutoFocus()
        }
    }

    fun rotatePreview(screenRotation: Int) {
        runOnHandlerThread {
            // The renderer combines this orientation with the front-camera flag stored by its last
            // configureLayout.
            openGLCameraRenderer.setScreenRotation(cameraController.getCameraOrientation(), screenRotation)
        }
    }

    fun startPreview(
        holder: SurfaceHolder,
        width: Int,
        height: Int,
        screenRotation: Int,
        cameraFacing: CameraFacing
    ) {
        runOnHandlerThread {
            // Stopping first releases any previous window surface, SurfaceTexture and camera
            // preview, so a repeated call replaces them with ones for the new surface and facing.
            stopPreviewInternal()
            startPreviewInternal(holder, width, height, screenRotation, cameraFacing)
        }
    }

    fun stopPreview() {
        runOnHandlerThread {
            stopPreviewInternal()
        }
    }

    private fun startPreviewInternal(
        holder: SurfaceHolder,
        width: Int,
        height: Int,
        screenRotation: Int,
        cameraFacing: CameraFacing
    ) {
        // Order matters here. setupSurface makes the window surface current so the GL calls in
        // createSurfaceTexture have a context, the camera needs that SurfaceTexture to start, and
        // the layout reads facing, orientation and preview size from the started controller.
        openGLCameraRenderer.setupSurface(holder, width, height)
        val surfaceTexture = openGLCameraRenderer.createSurfaceTexture()
        cameraController.startPreview(surfaceTexture, width, height, screenRotation, cameraFacing)
        openGLCameraRenderer.configureLayout(
            screenRotation,
            cameraController.isFrontCamera(),
            cameraController.getCameraOrientation(),
            cameraController.getPreviewSize(),
            Size(width, height)
        )
    }

    private fun stopPreviewInternal() {
        openGLCameraRenderer.detachSurface()
        cameraController.stopPreview()
    }
    override fun onLooperPrepared() {
        openGLCameraRenderer = OpenGLCameraRenderer()
        super.onLooperPrepared()
    }

    override fun onLooperReleased() {
        // GL resources and the camera preview are both torn down when the looper ends.
        openGLCameraRenderer.release()
        cameraController.stopPreview()
    }
}
