/*
 * Declares the preview operations a camera owner calls, plus a factory choosing between the
 * GL-rendered clipping delegate and the direct one.
 */
package com.ralsavik.TCLive.Model

import android.hardware.Camera
import android.view.Surface
import android.view.SurfaceHolder

import app.camera.size.Size

import java.io.IOException

interface PreviewDelegate {
    val isPreviewing: Boolean

    @Throws(IOException::class)
    fun setPreviewDisplay(camera: Camera, surfaceHolder: SurfaceHolder)

    fun startPreview(camera: Camera, cameraId: Int, displayRotation: Int, surfaceSize: Size)

    fun stopPreview(camera: Camera)

    fun setFrameRate(frameRate: Float)

    fun setInputSurface(inputSurface: Surface, surfaceSize: Size)

    fun releaseInputSurface()

    fun release()

    companion object PreviewDelegateFactory {
        // true gives rendering through a render thread with cropping and encoder output; false
        // gives a delegate on which encoder calls have no effect.
        fun create(needsClipping: Boolean): PreviewDelegate {
            return if (needsClipping) {
                ClippingPreviewDelegate()
            } else {
                DirectPreviewDelegate()
            }
        }
    }
}
