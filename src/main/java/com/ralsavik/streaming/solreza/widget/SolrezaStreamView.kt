/*
 * Stacks a video decoder view and an image placeholder full-size in one frame, and owns an OpenSL
 * audio player for the same stream. feedVideo shows the video view and hides the placeholder, and
 * showBitmap does the reverse. The audio player is created in the constructor, started on attach
 * and stopped on detach. The video view can be removed and recreated through removeVideoView and
 * ensureVideoView.
 */
package com.ralsavik.streaming.solreza.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.widget.FrameLayout
import android.widget.ImageView
import app.camera.size.Size
import com.ralsavik.domainmodule.infra.live.AudioManifest
import com.ralsavik.domainmodule.infra.live.VideoManifest
import com.ralsavik.streaming.recoder.audio.AudioOutputSource
import com.ralsavik.streaming.recoder.audio.OpenSLPlayer

@SuppressLint("ViewConstructor")
class SolrezaStreamView(
    context: Context,
    private val videoManifest: VideoManifest,
    private val audioManifest: AudioManifest,
    initialAudioOutputSource: AudioOutputSource
) : FrameLayout(context) {

    private var videoView: VideoDecoderView? = null
    /**
     * Created during construction but only started once the view is attached.
     */
    private var audioPlayer: OpenSLPlayer = createAudioPlayer(initialAudioOutputSource)
    private val placeholder = ImageView(context)

    init {
        // The video view is added before the placeholder, so the placeholder comes later in child
        // order.
        ensureVideoView()
        setupPlaceholder()
    }

    private fun createAudioPlayer(audioOutputSource: AudioOutputSource) =
        OpenSLPlayer.Factory.create(
            audioManifest,
            context,
            audioOutputSource
        )

    private fun setupPlaceholder() {
        addView(placeholder, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        placeholder.visibility = GONE
    }

    fun showBitmap(bitmap: Bitmap) {
        videoView?.setVisibility(GONE)
        placeholder.visibility = VISIBLE
        placeholder.setImageBitmap(bitmap)
    }

    fun feedAudio(payload: ByteArray, presentationTimeMillis: Long) {
        audioPlayer.writePayload(payload, presentationTimeMillis)
    }

    fun feedVideo(payload: ByteArray, frameFormat: Size?, presentationTimeMillis: Long) {
        videoView?.setVisibility(VISIBLE)
        placeholder.visibility = GONE
        videoView?.feed(payload, frameFormat, presentationTimeMillis)
    }

    fun switchAudioOutput(audioOutputSource: AudioOutputSource) {
        // The new player is started immediately, whether or not this view is attached.
        audioPlayer.stop()
        audioPlayer = createAudioPlayer(audioOutputSource)
        audioPlayer.start(context)
    }

    fun ensureVideoView() {
        // Idempotent, so repeated calls keep the existing video view.
        if (videoView != null) return
        videoView = VideoDecoderView.Factory.create(context, videoManifest).also {
            addView(it.asView(), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            it.setVisibility(GONE)
        }
    }

    fun removeVideoView() {
        videoView?.let {
            // Decoding is stopped before removal, and removal in turn detaches the child, which
            // triggers its own teardown.
            it.stopDecoding()
            removeView(it.asView())
        }
        videoView = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        audioPlayer.start(context)
    }

    override fun onDetachedFromWindow() {
        audioPlayer.stop()
        super.onDetachedFromWindow()
    }
}
