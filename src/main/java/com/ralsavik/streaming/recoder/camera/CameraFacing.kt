/*
 * Pairs each facing with its Camera.CameraInfo constant and finds the lowest camera id with that
 * facing, or null if none has it; e.g. with back at 0 and front at 1, Front yields 1.
 */
package com.ralsavik.streaming.recoder.camera

import android.hardware.Camera

enum class CameraFacing(val facing: Int) {
    Front(Camera.CameraInfo.CAMERA_FACING_FRONT),
    Back(Camera.CameraInfo.CAMERA_FACING_BACK);

    fun cameraId(): Int? {
        return (0 until Camera.getNumberOfCameras())
            .map { id ->
                Camera.CameraInfo().let { id to it.also { Camera.getCameraInfo(id, it) } }
            }
            .filter { (_, info) -> info.facing == facing }
            .map { (id, _) -> id }
            .firstOrNull()
    }
}
