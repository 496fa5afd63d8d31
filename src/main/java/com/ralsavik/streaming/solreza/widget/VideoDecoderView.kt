/*
 * Defines the common contract for the two video views and picks one. VP8DecoderViewAPI21 is used
 * on Lollipop or newer when isDeviceSupported() holds; GlDecoderView is used otherwise.
 */
package com.ralsavik.streaming.solreza.widget

import android.content.Context
import android.os.Build
import android.view.View
import app.camera.size.Size
import com.ralsavik.domainmodule.infra.live.VideoManifest
import com.ralsavik.streaming.codec.decoder.mediacodec.isDeviceSupported

interface VideoDecoderView {
    companion object Factory {
        fun create(context: Context, videoManifest: VideoManifest): VideoDecoderView =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isDeviceSupported()) {
                VP8DecoderViewAPI21(context, videoManifest)
            } else {
                GlDecoderView(context)
            }
    }

    fun feed(payload: ByteArray, format: Size?, presentationTimeMillis: Long)
    fun stopDecoding()
    fun asView(): View
    /**
     * The signature matches View.setVisibility, so the implementing views satisfy it with the
     * inherited method.
     */
    fun setVisibility(visibility: Int)
}
