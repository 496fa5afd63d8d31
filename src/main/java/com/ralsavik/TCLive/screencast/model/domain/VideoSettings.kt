/*
 * Turns a stored quality index into a VideoSettings that copies one preset's values.
 */
package com.ralsavik.TCLive.screencast.model.domain

class VideoSettings private constructor(quality: Quality) {
    val bitRate = quality.bitRate

    val frameRate = quality.frameRate

    val maxVideoSize = quality.maxVideoSize

    companion object {
        fun fromIndex(index: Int): VideoSettings {
            // An index matching no preset, such as 5, falls back to Standard.
            val settings = Quality.values().find { it.index == index } ?: Quality.Standard
            return VideoSettings(settings)
        }
    }
}
