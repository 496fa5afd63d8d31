package com.ralsavik.streaming.codec.core

import android.view.Surface
import com.ralsavik.domainmodule.infra.live.VideoManifest

/**
 * Draws frames onto an encoder's input surface.
 */
interface VideoRecorder {
    fun configure(videoManifest: VideoManifest, inputSurface: Surface)
    fun start()
    fun stop()
}
