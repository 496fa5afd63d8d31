/*
 * Lets the camera draw straight into the SurfaceHolder with no GL stage, so no rotation, cropping
 * or encoder copy happens; the encoder methods and release do nothing, and isPreviewing only
 * guards against repeated start or stop calls.
 */
package com.ralsavik.TCLive.Model

import android.hardware.Camera
import android.view.Surface
import android.view.SurfaceHolder

import app.camera.size.Size

import java.io.IOException

class DirectPreviewDelegate : PreviewDelegate {
    override var isPreviewing: Boolean = false

    /**
     * An IOException from the camera is passed on to the caller.
     */
    @Throws(IOException::class)
    override fun setPreviewDisplay(camera: Camera, surfaceHolder: SurfaceHolder) {
        camera.setPreviewDisplay(surfaceHolder)
    }

    override fun startPreview(camera: Camera, cameraId: Int, displayRotation: Int, surfaceSize: Size) {
        if (isPreviewing) return

        camera.startPreview()
        isPreviewing = true
    }

    override fun stopPreview(camera: Camera) {
        if (!isPreviewing) return

        camera.stopPreview()
        isPreviewing = false
    }

    override fun setFrameRate(frameRate: Float) {
    }

    override fun setInputSurface(inputSurface: Surface, surfaceSize: Size) {
    }

    override fun releaseInputSurface() {
    }

    override fun release() {
    }
}
