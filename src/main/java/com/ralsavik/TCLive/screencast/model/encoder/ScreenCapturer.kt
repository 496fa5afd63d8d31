package com.ralsavik.TCLive.screencast.model.encoder

import android.annotation.TargetApi
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.projection.MediaProjection
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Surface

/**
 * Mirrors the screen into the encoder's input surface through a virtual display of the video
 * size.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class ScreenCapturer(private val info: VideoEncoder.VideoInfo, private val surface: Surface) {
    private var virtualDisplay: VirtualDisplay? = null

    fun startProjection(mediaProjection: MediaProjection) {
        // From Android 14 a callback must be registered before the virtual display is created.
        mediaProjection.registerCallback(object : MediaProjection.Callback() {
            override fun onStop() {
                virtualDisplay?.release()
                virtualDisplay = null
            }
        }, Handler(Looper.getMainLooper()))
        virtualDisplay = mediaProjection.createVirtualDisplay(
            "screen_cast",
            info.width,
            info.height,
            info.dpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
            surface,
            null,
            null
        )
    }

    fun release() {
        virtualDisplay?.release()
        virtualDisplay = null
        surface.release()
    }
}
