/*
 * Exposes a camera preview size, a preview SurfaceTexture and a zoom setter.
 */
package com.ralsavik.streaming.recoder.camera

import android.graphics.SurfaceTexture
import app.camera.size.Size

internal class CameraController {
    val previewSize: Size? get() = null

    val surfaceTexture: SurfaceTexture? get() = null

    fun setZoom(v: Float) {}
}
