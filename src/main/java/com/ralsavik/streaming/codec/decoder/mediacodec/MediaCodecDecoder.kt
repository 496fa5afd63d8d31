package com.ralsavik.streaming.codec.decoder.mediacodec

import android.media.MediaCodec
import android.media.MediaCodecList
import android.media.MediaFormat
import android.view.Surface
import com.ralsavik.domainmodule.infra.live.VideoManifest
import logging.core.Logger

/**
 * A video decoder rendering to a surface, driven synchronously from the thread that calls it:
 * each submitted payload is queued and every ready output buffer is rendered. Codec errors are
 * reported once to the DecoderErrorListener.
 */
abstract class MediaCodecDecoder(
    private val mimeType: String,
    private val manifest: VideoManifest
) {
    interface DecoderErrorListener {
        fun onDecoderError()
    }

    private var codec: MediaCodec? = null
    private var listener: DecoderErrorListener? = null
    private val bufferInfo = MediaCodec.BufferInfo()

    fun setListener(listener: DecoderErrorListener?) {
        this.listener = listener
    }

    fun configure(surface: Surface) {
        try {
            val format = MediaFormat.createVideoFormat(mimeType, manifest.width, manifest.height)
            codec = MediaCodec.createDecoderByType(mimeType)
            codec?.configure(format, surface, null, 0)
        } catch (e: Exception) {
            onError(e)
        }
    }

    fun start() {
        try {
            codec?.start()
        } catch (e: Exception) {
            onError(e)
        }
    }

    fun submitPayload(payload: ByteArray, presentationTimeUs: Long) {
        val codec = codec ?: return
        try {
            val index = codec.dequeueInputBuffer(INPUT_TIMEOUT_US)
            if (index >= 0) {
                codec.getInputBuffer(index)?.apply {
                    clear()
                    put(payload)
                }
                codec.queueInputBuffer(index, 0, payload.size, presentationTimeUs, 0)
            }
            drainOutput(codec)
        } catch (e: Exception) {
            onError(e)
        }
    }

    private fun drainOutput(codec: MediaCodec) {
        while (true) {
            val index = codec.dequeueOutputBuffer(bufferInfo, 0)
            if (index < 0) return
            codec.releaseOutputBuffer(index, bufferInfo.size > 0)
        }
    }

    fun stop() {
        val codec = codec ?: return
        this.codec = null
        try {
            codec.stop()
        } catch (e: Exception) {
            Logger.e(e, "failed to stop decoder")
        }
        codec.release()
    }

    private fun onError(e: Exception) {
        Logger.e(e, "decoder error")
        stop()
        listener?.onDecoderError()
    }

    companion object {
        private const val INPUT_TIMEOUT_US = 10_000L
    }
}

/**
 * Whether the device has a VP8 decoder.
 */
fun isDeviceSupported(): Boolean = try {
    val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_VP8, 640, 360)
    MediaCodecList(MediaCodecList.REGULAR_CODECS).findDecoderForFormat(format) != null
} catch (e: Exception) {
    false
}
