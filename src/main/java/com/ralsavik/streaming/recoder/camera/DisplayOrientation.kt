/*
 * Turns a Surface rotation constant and the camera's sensor orientation into a display orientation
 * from 0 to 359 degrees, treating unknown rotations as 0.
 */
package com.ralsavik.streaming.recoder.camera

import android.hardware.Camera
import android.view.Surface

internal class DisplayOrientation(
    private val screenRotation: Int,
    private val isFrontCamera: Boolean,
    private val info: Camera.CameraInfo
) : () -> Int {
    override fun invoke() = when(screenRotation) {
        Surface.ROTATION_0 -> normalize(0)
        Surface.ROTATION_90 -> normalize(90)
        Surface.ROTATION_180 -> normalize(180)
        Surface.ROTATION_270 -> normalize(270)
        else -> normalize(0)
    }

    private fun normalize(degree: Int): Int {
        // Front example: sensor 270 with ROTATION_0 gives (360 - 270) % 360 = 90. Back example:
        // sensor 90 with ROTATION_90 gives (90 - 90 + 360) % 360 = 0.
        return if(isFrontCamera) {
            // compensate the mirror
            (360 - (info.orientation + degree) % 360) % 360
        } else {
            (info.orientation - degree + 360) % 360
        }
    }
}
