/*
 * Streams live video and audio with a VP8 software encoder for frames and an Opus encoder running
 * on its own handler thread. onStreamStarting builds the VP8 encoder from the video manifest and
 * starts the audio thread, and onStreamStopping tears both down. While video encoding runs, a
 * timer asks the delegate for frames through onFrameReady, and each frame arriving in
 * onCameraFrame is encoded through the preview. startAudioEncoding hands the stream config to the
 * audio thread, which routes encoded audio to onAudioEncoded and sound levels to the delegate.
 * createBandwidthController derives the bitrate ranges from the manifest, and onBitRateChanged
 * rebuilds the VP8 encoder at the new target.
 */
package com.ralsavik.TCLive.streamer

import android.os.Handler
import com.obvinor.TCCodec.Vp8Encoder
import com.ralsavik.TCLive.Model.LiveStreamer
import com.ralsavik.TCLive.Model.PreviewView
import com.ralsavik.base.infra.os.AbstractHandlerThread
import com.ralsavik.base.infra.os.uiRunner
import com.ralsavik.domainmodule.infra.live.AudioCodec
import com.ralsavik.domainmodule.infra.live.AudioManifest
import com.ralsavik.domainmodule.infra.live.VideoCodec
import com.ralsavik.streaming.bandwidth.BandwidthController
import com.ralsavik.streaming.bandwidth.BandwidthMode
import com.ralsavik.streaming.bandwidth.BandwidthParams
import com.ralsavik.streaming.codec.core.PresentationTimeUs
import com.ralsavik.streaming.codec.encoder.tccodec.TCCodecOpusEncoder
import com.ralsavik.streaming.recoder.audio.AudioInputSource
import com.ralsavik.streaming.recoder.audio.AudioRecorder
import com.ralsavik.streaming.recoder.audio.AudioRecorderSource
import com.ralsavik.streaming.recoder.audio.Pcm
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class SolrezaLiveStreamer2Api15(
    provider: SolrezaStreamerProvider,
    private val callback: LiveStreamer.LiveStreamerDelegate
) : SolrezaLiveStreamer2(provider, callback) {

    override val audioCodec: AudioCodec = LiveType.NewSolrezaApi15.inputAudioCodec
    override val videoCodec: VideoCodec = LiveType.NewSolrezaApi15.inputVideoCodec
    /**
     * The !! throws at construction if the output video codec is null.
     */
    override val secondaryVideoCodec: VideoCodec = LiveType.NewSolrezaApi15.outputVideoCodec!!


    /**
     * Non-null only between onStreamStarting and onStreamStopping, so startAudioEncoding and
     * stopAudioEncoding do nothing outside that window.
     */
    private var audioEncoderThread: OpusEncoderThread? = null

    private var lastEncodeTimeMillis = 0L
    private var videoEncoder: Vp8Encoder? = null
    private var videoEncodingDisposable: Disposable? = null
    /**
     * Set after each encoded camera frame and each call to sendAudioData; onCameraFrame measures
     * its 8-second gap from it.
     */
    private var lastFrameTimeMillis: Long = 0

    private fun tryTakeFrameSlot(): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        // Allows at most encodeFrameRate slots per second, e.g. 15 gives a gap of 66.7 ms. Before
        // startVideoEncoding resets lastEncodeTimeMillis, the first tick always passes.
        if ((currentTimeMillis - lastEncodeTimeMillis).toFloat() < 1000F / encodeFrameRate.toFloat()) {
            return false
        }
        lastEncodeTimeMillis = currentTimeMillis
        return true
    }

    override fun startVideoEncoding() {
        // Disposes any running timer first, so repeated starts never stack two intervals.
        stopVideoEncoding()
        lastFrameTimeMillis = 0
        lastEncodeTimeMillis = 0

        getVideoManifest()?.let { videoManifest ->
            videoEncodingDisposable = Observable.interval(0L, 1000.toFloat().div(videoManifest.frameRate).toLong(), TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter { tryTakeFrameSlot() }
                .subscribe {
                    uiRunner { callback.onFrameReady(true) }
                }
        }
    }

    override fun stopAudioEncoding() {
        audioEncoderThread?.stopOpusEncoding()
    }

    override fun stopVideoEncoding() {
        videoEncodingDisposable?.run {
            if (!isDisposed) {
                dispose()
            }
        }
        videoEncodingDisposable = null
    }

    override fun onStreamStarting() {
        getVideoManifest()?.let {
            videoEncoder = Vp8Encoder().apply {
                // Converts bits per second to kbit/s, e.g. 1_500_000 becomes 1500.
                init(it.width, it.height, 63, 4, (it.bitRate.toFloat().div(1000F)).toInt() /* kbits */)
            }
        }
        audioEncoderThread = OpusEncoderThread()
        audioEncoderThread?.start()
        // Starting the thread here is what makes a later startAudioEncoding take effect; otherwise
        // audioEncoderThread is null.
        audioEncoderThread?.waitUntilReady()
    }

    override fun onStreamStopping() {
        stopAudioEncoding()
        stopVideoEncoding()
        videoEncoder?.close()
        videoEncoder = null
        // The Opus encoder is closed only by onLooperReleased on the thread itself; it is not
        // released here.
        audioEncoderThread?.quit()
        audioEncoderThread = null
    }

    override fun createBandwidthController(lowBandwidth: Boolean): BandwidthController {
        // Falls back to 600_000 when there is no manifest.
        var currentVideoBitrate = getVideoManifest()?.bitRate ?: 600_000

        if (currentVideoBitrate < 100_000) {
            val frameRate: Int = getVideoManifest()?.frameRate ?: 30
            // Values below 100_000 are scaled by the frame rate squared: 80_000 at 30 fps gives
            // 80_000 * 900 / 100 * 0.65 = 468_000.
            currentVideoBitrate = (currentVideoBitrate * frameRate * frameRate / 100f).times(0.65f).toInt()
        }

        // With 468_000 the range is 120_000..468_000; with 100_000, not above 120_000, it becomes
        // 50_000..100_000.
        val targetBitrateRange  = if (currentVideoBitrate > 120_000) (120_000f..currentVideoBitrate.toFloat()) else ((currentVideoBitrate.toFloat() / 2f)..currentVideoBitrate.toFloat())
        // The low range ends at 1.5 times the target floor, e.g. 6_000..180_000 for a floor of
        // 120_000.
        val lowBitrateRange = (6_000f..(targetBitrateRange.start * 1.5f))

        val slowParams = BandwidthParams(
            targetBitrateRange,
            12_000,
            rttThreshold = 1_000L,
            outOfRangeCountFrame = 60,
            minimumIntervalFrame = 20,
            bitrateKp = 0.01f,
            rttKp = 2.5f
        )
        val fastParams = BandwidthParams(
            lowBitrateRange,
            12_000,
            rttThreshold = 1_000L,
            outOfRangeCountFrame = 20,
            minimumIntervalFrame = 10,
            bitrateKp = 0.002f,
            rttKp = 0.5f
        )

        // In normal mode this is the width of the range, not its end, and never below the floor:
        // 600_000 - 120_000 = 480_000.
        val initialBitrate = if (lowBandwidth) lowBitrateRange.start else (targetBitrateRange.endInclusive - targetBitrateRange.start).coerceAtLeast(targetBitrateRange.start)
        return BandwidthController(slowParams, fastParams, if (lowBandwidth) BandwidthMode.Low else BandwidthMode.Normal, initialBitrate)
    }

    override fun onBitRateChanged(bitRate: Int) {
        uiRunner {
            // With no encoder (before start or after stop) nothing is rebuilt. If targetBitRate is
            // null, the encoder stays null and onCameraFrame skips frames.
            if (videoEncoder == null) {
                return@uiRunner
            }

            // The bitrate is applied by discarding the encoder and building a new one, so any
            // frame in between is skipped by onCameraFrame.
            videoEncoder?.close()
            videoEncoder = null

            getVideoManifest()?.let { videoManifest ->
                targetBitRate?.toInt()?.let { targetBitRate ->
                    videoEncoder = Vp8Encoder().apply {
                        init(videoManifest.width, videoManifest.height, 63, 4, targetBitRate / 1000) /* kbit/s */
                    }
                }
            }
        }
    }

    override fun onCameraFrame(camera: PreviewView, rawImage: ByteArray) {
        videoEncoder?.let { videoEncoder ->
            camera.encodeFrame(
                rawImage,
                (System.currentTimeMillis() - lastFrameTimeMillis) > 8000,
                videoEncoder
            )
            lastFrameTimeMillis = System.currentTimeMillis()
        }
    }

    override fun sendAudioData(rawImage: ByteArray) {
        // Passes the bytes on as video with a fresh timestamp and restarts the 8-second gap that
        // onCameraFrame checks.
        lastFrameTimeMillis = System.currentTimeMillis()
        onVideoEncoded(rawImage, PresentationTimeUs.create())
    }

    override fun startAudioEncoding() {
        stopAudioEncoding()

        // Without a stream config no audio encoding starts.
        buildStreamConfig()?.let { streamConfig ->
            audioEncoderThread?.startOpusEncoding(
                streamConfig,
                encodeResultAvailable = { data, presentationTimeUs ->
                    onAudioEncoded(data, presentationTimeUs)
                },
                pcmReceived = {
                    uiRunner { callback.onSoundLevel(it.level) }
                },
                audioInputSource = audioInputSource,
            )
        }
    }

    /**
     * Owns the Opus encoder; every create and release runs on this thread, so start and stop calls
     * are handled in the order they were posted.
     */
    internal class OpusEncoderThread : AbstractHandlerThread<Handler>("opus_thread") {
        override fun createHandler(): Handler {
            return Handler()
        }

        private var opusEncoder: TCCodecOpusEncoder? = null

        override fun onLooperReleased() {
            closeOpusEncoder()
        }

        private fun closeOpusEncoder() {
            opusEncoder?.release()
            opusEncoder = null
        }

        fun startOpusEncoding(
            manifest: AudioManifest,
            encodeResultAvailable: (ByteArray, PresentationTimeUs) -> Unit,
            pcmReceived: (Pcm) -> Unit,
            audioInputSource: AudioInputSource
        ) = runOnHandlerThread {
            // Releases any previous encoder so a restart never leaves two running on the same
            // source.
            closeOpusEncoder()

            val source = AudioRecorderSource(
                audioRecorder = AudioRecorder(
                    audioInputSource = audioInputSource,
                    manifest = manifest
                ),
                onPcmReceived = pcmReceived
            )

            // The encoder pulls PCM from the recorder source, and each encoded packet is passed to
            // the callback with its timestamp.
            opusEncoder = TCCodecOpusEncoder(
                manifest = manifest,
                recorder = source,
                onEncodeResultAvailable = {
                    encodeResultAvailable(it.data, it.presentationTimeUs)
                }
            ).apply {
                configure()
                start()
            }
        }

        fun stopOpusEncoding() = runOnHandlerThread {
            closeOpusEncoder()
        }
    }
}
