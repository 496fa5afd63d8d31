/*
 * Drives a MediaProjection into a ScreenCapturer built for a given output surface and video info.
 * setSurface must run before start or stop, because drawer is lateinit and would throw if unset.
 */
package com.ralsavik.TCLive.screencast.model.encoder

import android.annotation.TargetApi
import android.media.projection.MediaProjection
import android.os.Build
import android.view.Surface

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class MediaProjectionEncoder(private val mediaProjection: MediaProjection) : SurfaceEncoder {
    private lateinit var drawer: ScreenCapturer

    override fun setSurface(surface: Surface, info: VideoEncoder.VideoInfo) {
        drawer = ScreenCapturer(info, surface)
    }

    override fun start() {
        drawer.startProjection(mediaProjection)
    }

    override fun stop() {
        // The capturer is released before the projection it draws from is stopped.
        drawer.release()
        mediaProjection.stop()
    }
}
