/*
 * Wraps the two android.hardware.Camera facing constants and finds the id of a camera with a given
 * facing.
 */
package com.ralsavik.streaming.recoder.camera

import android.hardware.Camera

class CameraRenderer {

    enum class CameraFacing(val facing: Int) {
        Front(Camera.CameraInfo.CAMERA_FACING_FRONT),
        Back(Camera.CameraInfo.CAMERA_FACING_BACK);

        fun cameraId(): Int? {
            // Scans ids 0 until the camera count and returns the first whose CameraInfo.facing
            // matches, or null if none does. For example, back at 0 and front at 1 gives Front →
            // 1.
            return (0 until Camera.getNumberOfCameras())
                .map {
                    val cameraInfo = Camera.CameraInfo()
                    Camera.getCameraInfo(it, cameraInfo)
                    it to cameraInfo
                }
                .filter {
                    it.second.facing == facing
                }
                .map { it.first }
                .firstOrNull()
        }

    }
}
