/*
 * Immutable streamer settings snapshot; every field has a default, including a 9:16 aspect ratio.
 */
package com.ralsavik.TCLive.streamer

import android.graphics.Bitmap

data class StreamerStatusHolder(
    val isAudioOnly: Boolean = false,
    val radioImage: Bitmap? = null,
    val telop: String = "",
    val hashTag: String = "",
    val isPortrait: Boolean = false,
    val aspectRatio: Float = 9.0f / 16
)
