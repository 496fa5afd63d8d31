/*
 * Decodes VP8 through a MediaCodec-based decoder straight onto this SurfaceView's surface. All
 * decoder work is serialised on a handler thread. Surface callbacks start and stop the decoder,
 * while feed records the latest frame size and starts a decoder lazily while the surface exists.
 * The thread keeps the frames received since the last header payload. It replays them into a new
 * decoder whose expected size matches, so decoding can resume without waiting for the next header.
 * The thread lives from attach to detach.
 */
package com.ralsavik.streaming.solreza.widget

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import app.camera.size.Size
import com.ralsavik.base.infra.os.AbstractHandlerThread
import com.ralsavik.domainmodule.infra.live.VideoManifest
import com.ralsavik.streaming.codec.VP8
import com.ralsavik.streaming.codec.decoder.mediacodec.MediaCodecDecoder
import com.ralsavik.streaming.codec.decoder.mediacodec.Vp8Decoder

@SuppressLint("ViewConstructor")
class VP8DecoderViewAPI21(context: Context, private val manifest: VideoManifest) : SurfaceView(context), SurfaceHolder.Callback, VideoDecoderView {
    init {
        holder.addCallback(this)
        setZOrderMediaOverlay(true)
    }

    private var thread: DecoderThread? = null
    /**
     * Starts true, so feed cannot start a decoder before surfaceCreated has run.
     */
    private var surfaceGone = true
    /**
     * Latest frame size, seeded from the manifest and replaced by any non-null format passed to
     * feed.
     */
    private var frameFormat = Size(manifest.width, manifest.height)

    override fun surfaceCreated(holder: SurfaceHolder) {
        // Always restarts the decoder, using the manifest with its size replaced by the latest
        // frame size.
        thread?.startDecoding(manifest.copy(width = frameFormat.width, height = frameFormat.height), holder.surface)
        surfaceGone = false
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // noop
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Runs synchronously, so the decoder is stopped before this callback returns and the
        // surface goes away.
        thread?.stopDecodingSync()
        surfaceGone = true
    }

    override fun feed(payload: ByteArray, format: Size?, presentationTimeMillis: Long) {
        // A null format keeps the previously recorded size.
        if (format != null) {
            frameFormat = format
        }
        if (!surfaceGone) {
            // Only starts a decoder when none exists, so a size change alone does not restart a
            // running one.
            thread?.startDecodingIfNeeded(manifest.copy(width = frameFormat.width, height = frameFormat.height), holder.surface)
        }
        thread?.queueFrame(payload, presentationTimeMillis)
    }

    override fun stopDecoding() {
        thread?.stopDecoding()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        thread = DecoderThread().apply {
            start()
            // Waits for the handler thread before any surface callback or feed can post work to
            // it.
            waitUntilReady()
        }
    }

    override fun onDetachedFromWindow() {
        thread?.quit()
        thread = null
        super.onDetachedFromWindow()
    }

    override fun asView(): View = this

    private class DecoderThread : AbstractHandlerThread<Handler>("vp8_decoder") {
        private var decoder: Vp8Decoder? = null
        private val pendingFrames = mutableListOf<Pair<ByteArray, Long>>()
        /**
         * Whether the current decoder has been given a header payload. Non-header payloads are
         * submitted only after that.
         */
        private var ready = false

        override fun createHandler(): Handler = Handler()

        fun queueFrame(payload: ByteArray, presentationTimeMillis: Long) = runOnHandlerThread {
            // keep the frames since the last header frame so a new decoder can replay them
            val isValid = VP8.isValidHeader(payload)
            // Example: the sequence H1, D1, D2, H2, D3 leaves the list as [H2, D3]. A non-header
            // payload arriving while the list is empty is not kept.
            if (pendingFrames.isEmpty() && isValid) {
                pendingFrames.add(Pair(payload, presentationTimeMillis))
            } else if (pendingFrames.isNotEmpty() && isValid) {
                pendingFrames.clear()
                pendingFrames.add(Pair(payload, presentationTimeMillis))
            } else if (pendingFrames.isNotEmpty() && !isValid) {
                pendingFrames.add(Pair(payload, presentationTimeMillis))
            }
            if (ready || VP8.isValidHeader(payload)) {
                // Times are converted from milliseconds to microseconds, so 40 ms becomes 40000.
                decoder?.submitPayload(payload, presentationTimeMillis * 1000)
                ready = true
            }
        }

        fun startDecoding(manifest: VideoManifest, surface: Surface) = runOnHandlerThread {
            releaseDecoder()
            initDecoder(manifest, surface)
        }

        fun startDecodingIfNeeded(manifest: VideoManifest, surface: Surface) = runOnHandlerThread {
            if (decoder != null) return@runOnHandlerThread
            releaseDecoder()
            initDecoder(manifest, surface)
        }

        private fun initDecoder(manifest: VideoManifest, surface: Surface) {
            val expectedSize = Size(manifest.width, manifest.height)
            ready = false
            decoder = Vp8Decoder(manifest).apply {
                setListener(object : MediaCodecDecoder.DecoderErrorListener {
                    // After an error the buffered frames are discarded and a restart with the same
                    // manifest and surface is posted.
                    override fun onDecoderError() {
                        pendingFrames.clear()
                        startDecoding(manifest, surface)
                    }
                })
                configure(surface)
                start()
            }
            // Replays only when the size read from the first buffered header equals the manifest
            // size. Otherwise submission waits for the next header payload.
            if (pendingFrames.isNotEmpty() && VP8.readVideoSize(pendingFrames.first().first) == expectedSize) {
                pendingFrames.forEach {
                    decoder?.submitPayload(it.first, it.second * 1000)
                }
                ready = true
            }
        }

        private fun releaseDecoder() {
            decoder?.stop()
            decoder = null
        }

        fun stopDecoding() = runOnHandlerThread {
            decoder?.stop()
            decoder = null
        }

        fun stopDecodingSync() = runOnHandlerThreadSync {
            decoder?.stop()
            decoder = null
        }

        /**
         * Stops the decoder when the handler thread's looper is released.
         */
        override fun onLooperReleased() {
            decoder?.stop()
            decoder = null
        }
    }
}
