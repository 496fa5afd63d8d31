/*
 * Maps each permission kind to its Android manifest permission string, for camera or audio
 * recording.
 */
package com.ralsavik.base.utils.permission

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO

enum class PermissionKind(val value: String) {
    Camera(CAMERA),
    RecordAudio(RECORD_AUDIO)
}
