/*
 * An Encoder that is also handed an output surface and video info.
 */
package com.ralsavik.TCLive.screencast.model.encoder

import android.view.Surface

internal interface SurfaceEncoder : Encoder {
    fun setSurface(surface: Surface, info: VideoEncoder.VideoInfo)
}
