/*
 * Runs a live stream's H.264 video and AAC audio encoders on one background encoder thread that
 * lives from stream start to stream stop. Each start or stop request from the stream lifecycle is
 * forwarded to that thread, which replaces or releases its single encoder of each kind. Encoded
 * buffers go back through onVideoEncoded and onAudioEncoded, while surface, frame-rate and
 * sound-level updates reach the delegate through uiRunner. Encoder errors restart encoding, and a
 * bandwidth controller is built from the video manifest's bit rate.
 */
package com.ralsavik.TCLive.streamer

import android.os.Handler
import android.view.Surface
import app.camera.size.Size
import com.ralsavik.TCLive.Model.LiveStreamer
import com.ralsavik.base.infra.os.AbstractHandlerThread
import com.ralsavik.base.infra.os.uiRunner
import com.ralsavik.domainmodule.infra.live.AudioCodec
import com.ralsavik.domainmodule.infra.live.AudioManifest
import com.ralsavik.domainmodule.infra.live.VideoCodec
import com.ralsavik.domainmodule.infra.live.VideoManifest
import com.ralsavik.streaming.bandwidth.BandwidthController
import com.ralsavik.streaming.bandwidth.BandwidthMode
import com.ralsavik.streaming.bandwidth.BandwidthParams
import com.ralsavik.streaming.codec.core.PresentationTimeUs
import com.ralsavik.streaming.codec.core.VideoRecorder
import com.ralsavik.streaming.codec.encoder.mediacodec.AudioMediaCodecEncoder
import com.ralsavik.streaming.codec.encoder.mediacodec.MediaCodecH264Encoder
import com.ralsavik.streaming.recoder.audio.AudioInputSource
import com.ralsavik.streaming.recoder.audio.AudioRecordRecordingStateError
import com.ralsavik.streaming.recoder.audio.AudioRecordUninitializedError
import com.ralsavik.streaming.recoder.audio.AudioRecorder
import com.ralsavik.streaming.recoder.audio.AudioRecorderSource
import com.ralsavik.streaming.recoder.audio.Pcm

class SolrezaLiveStreamer2Api21(
        provider: SolrezaStreamerProvider,
        private val callback: LiveStreamer.LiveStreamerDelegate
) : SolrezaLiveStreamer2(provider, callback) {

    /**
     * The codecs are fixed per instance and read once in init from LiveType.NewSolrezaApi21;
     * inputVideoCodec and outputVideoCodec are exposed as videoCodec and secondaryVideoCodec.
     */
    private val inputVideoCodec: VideoCodec
    private val inputAudioCodec: AudioCodec
    private val outputVideoCodec: VideoCodec

    override val audioCodec: AudioCodec get() = inputAudioCodec
    override val videoCodec: VideoCodec get() = inputVideoCodec
    override val secondaryVideoCodec: VideoCodec get() = outputVideoCodec

    /**
     * Non-null only between onStreamStarting and onStreamStopping; outside that window every
     * encoding call is a silent no-op through the safe calls.
     */
    private var encoderThread: EncoderThread? = null

    init {
        LiveType.NewSolrezaApi21.let {
            inputVideoCodec = it.inputVideoCodec
            inputAudioCodec = it.inputAudioCodec
            // This throws if NewSolrezaApi21 defines no output video codec.
            outputVideoCodec = it.outputVideoCodec!!
        }
    }

    override fun onStreamStarting() {
        // The field is assigned before start, and waitUntilReady blocks until the thread can take
        // work, so encoding started right after this call has a thread to run on.
        val encoderThread = EncoderThread().also { this.encoderThread = it }
        encoderThread.start()
        encoderThread.waitUntilReady()
    }

    override fun onStreamStopping() {
        // Quitting ends the looper, and onLooperReleased then stops both encoders; clearing the
        // field turns later encoding calls into no-ops.
        encoderThread?.quit()
        this.encoderThread = null
    }

    override fun startAudioEncoding() {
        // Any running audio encoder is released first, so calling this again, including from its
        // own error handler, replaces the encoder instead of adding a second one. A null stream
        // config leaves audio stopped.
        stopAudioEncoding()

        buildStreamConfig()?.also { manifest ->
            encoderThread?.startAACEncoding(
                    manifest,
                    encodeResultAvailable = { data, presentationTimeUs ->
                        onAudioEncoded(data, presentationTimeUs)
                    },
                    pcmReceived = { pcm ->
                        uiRunner.invoke { callback.onSoundLevel(pcm.level) }
                    },
                    audioInputSource = audioInputSource,
                    errorOccurred = { e ->
                        when (e) {
                            is AudioRecordRecordingStateError,
                            is AudioRecordUninitializedError -> {
                                uiRunner.invoke { callback.onStreamStarted() }
                                errorOccurred(null)
                            }

                            // Any other encoder error restarts audio encoding
                            else -> startAudioEncoding()
                        }
                    }
            )
        }
    }

    override fun startVideoEncoding() {
        stopVideoEncoding()

        // A null manifest means no encoder is created and no surface is delivered.
        getVideoManifest()?.also { manifest ->
            val bitRate = targetBitRate ?: manifest.bitRate
            // When targetBitRate is set, it overrides the manifest bit rate.
            val manifestWithTargetBitRate = manifest.copy(bitRate = bitRate)

            // The encoder's input surface is handed to the delegate on the UI thread together with
            // the frame rate and the size the encoder was configured with; frames drawn there are
            // what gets encoded.
            encoderThread?.startH264Encoding(
                    manifestWithTargetBitRate,
                    encodeResultAvailable = { data, presentationTimeUs ->
                        onVideoEncoded(data, presentationTimeUs)
                    },
                    inputSurfaceAvailable = { surface ->
                        uiRunner.invoke {
                            callback.onEncoderFrameRate(manifestWithTargetBitRate.frameRate.toFloat())
                            callback.onSurfaceReady(
                                    surface,
                                    Size(manifestWithTargetBitRate.width, manifestWithTargetBitRate.height)
                            )
                        }
                    },
                    errorOccurred = {
                        startVideoEncoding()
                    }
            )
        }
    }

    override fun stopAudioEncoding() {
        encoderThread?.stopAACEncoding()
    }

    override fun stopVideoEncoding() {
        encoderThread?.stopH264Encoding()
    }

    override fun resumeLive() {
        // Only an active live stream is restarted; otherwise nothing happens.
        if (!isLiveStreamed()) {
            return
        }

        // Restarting rebuilds the encoder with the current targetBitRate and delivers a new input
        // surface.
        stopVideoEncoding()
        startVideoEncoding()
    }

    override fun onBitRateChanged(bitRate: Int) {
        // Only the video encoder's bit rate changes; if no H.264 encoder is running, the call has
        // no effect.
        encoderThread?.changeEncodeBitrate(bitRate)
    }

    override fun createBandwidthController(lowBandwidth: Boolean): BandwidthController {
        // With no manifest the base rate is 600000. For example, bitRate 5000 at 30 fps gives 5000
        // * 30 * 30 / 100 * 0.65 = 29250.
        val bitrateRange = getVideoManifest()?.run {
            // Small bit rates are scaled by the frame rate
            if (bitRate < 100000) {
                val frameRate = getVideoManifest()?.frameRate ?: 30
                (bitRate * frameRate * frameRate / 100.0f * 0.65f).toInt()
            } else {
                bitRate
            }
        } ?: 600000

        // Above 120000 the range floor is fixed at 120000; at or below it the range is half the
        // rate up to the rate, so 29250 gives 14625..29250.
        val bitRateRange = bitrateRange.toFloat().let { f ->
            if (bitrateRange > 120000) 120000f..f else f / 2.0f..f
        }
        // The low-bandwidth range reaches 1.5 times the normal floor, for example 6000..180000 for
        // the 600000 default.
        val saveBitRateRange = 6000f..bitRateRange.start * 1.5f

        // Normal mode uses larger gains and longer frame windows (90 and 30) than low mode (30 and
        // 10), so low mode reacts on shorter windows with smaller corrections.
        return BandwidthController(
                normalBandwidthParam = BandwidthParams(
                        bitrateRange = bitRateRange,
                        step = 12000,
                        rttThreshold = 1000,
                        outOfRangeCountFrame = 90, minimumIntervalFrame = 30,
                        bitrateKp = 0.005f, rttKp = 2.5f
                ),
                lowBandwidthParam = BandwidthParams(
                        bitrateRange = saveBitRateRange,
                        step = 12000,
                        rttThreshold = 1000,
                        outOfRangeCountFrame = 30, minimumIntervalFrame = 10,
                        bitrateKp = 0.001f, rttKp = 0.5f
                ),
                bandwidthMode = if (lowBandwidth) BandwidthMode.Low else BandwidthMode.Normal,
                bitrate = if (lowBandwidth) {
                    // Low mode starts at the floor of its range, 6000.
                    saveBitRateRange.start
                } else {
                    // The normal start is the width of the range, not its top, and never below the
                    // floor. For example, 120000..292500 starts at 172500, and the 600000 default
                    // starts at 480000.
                    (bitRateRange.endInclusive - bitRateRange.start).coerceAtLeast(bitRateRange.start)
                }
        )
    }

    /**
     * Every change to the two encoder fields happens in runOnHandlerThread blocks or in
     * onLooperReleased, so each field holds at most one live encoder at a time.
     */
    private class EncoderThread : AbstractHandlerThread<Handler>("encoder_thread") {
        private var h264Encoder: MediaCodecH264Encoder? = null
        private var audioEncoder: AudioMediaCodecEncoder? = null

        override fun createHandler(): Handler {
            // The no-argument Handler binds to the Looper of the thread that calls createHandler.
            return Handler()
        }

        fun changeEncodeBitrate(bitRate: Int) {
            runOnHandlerThread {
                h264Encoder?.setVideoBitrate(bitRate)
            }
        }

        fun startAACEncoding(
                manifest: AudioManifest,
                encodeResultAvailable: (data: ByteArray, presentationTimeUs: PresentationTimeUs) -> Unit,
                pcmReceived: (pcm: Pcm) -> Unit,
                audioInputSource: AudioInputSource,
                errorOccurred: (e: Exception) -> Unit
        ) {
            runOnHandlerThread {
                // The previous audio encoder is stopped before a new recorder and encoder are
                // built, so only one of them uses the audio input.
                releaseAacEncoder()

                val audioRecorder = AudioRecorderSource(
                        AudioRecorder(audioInputSource, manifest),
                        onPcmReceived = pcmReceived
                )
                // The destructuring lambda splits each encoder result into the data and timestamp
                // pair the caller expects.
                AudioMediaCodecEncoder(
                        manifest,
                        audioRecorder,
                        encodeResultAvailable = { (data, presentationTimeUs) ->
                            encodeResultAvailable.invoke(data, presentationTimeUs)
                        },
                        errorOccurred = errorOccurred
                ).apply {
                    // configure3 must come before startEncoder. The field is set only after both
                    // return, so if either throws, audioEncoder stays null.
                    configure3()
                    startEncoder()
                }.also { audioEncoder = it }
            }
        }

        fun startH264Encoding(
                manifest: VideoManifest,
                encodeResultAvailable: (data: ByteArray, presentationTimeUs: PresentationTimeUs) -> Unit,
                inputSurfaceAvailable: (surface: Surface) -> Unit,
                errorOccurred: (e: Exception) -> Unit
        ) {
            runOnHandlerThread {
                releaseH264Encoder()

                // The recorder only passes the encoder's input surface to the caller during
                // configure; start and stop do nothing, because frames arrive by drawing into that
                // surface.
                val videoRecorder = object : VideoRecorder {
                    override fun configure(videoManifest: VideoManifest, inputSurface: Surface) {
                        inputSurfaceAvailable.invoke(inputSurface)
                    }

                    override fun start() {}

                    override fun stop() {}
                }
                MediaCodecH264Encoder.create(
                        manifest,
                        videoRecorder = videoRecorder,
                        encodeResultAvailable = { (data, presentationTimeUs) ->
                            encodeResultAvailable.invoke(data, presentationTimeUs)
                        },
                        errorOccurred = errorOccurred
                ).apply {
                    // Same order as for audio: the field is assigned only once the encoder has
                    // started.
                    configure3()
                    startEncoder()
                }.also { h264Encoder = it }
            }
        }

        fun stopAACEncoding() {
            runOnHandlerThread {
                releaseAacEncoder()
            }
        }

        fun stopH264Encoding() {
            runOnHandlerThread {
                releaseH264Encoder()
            }
        }

        private fun releaseH264Encoder() {
            // Stopping before clearing the field makes sure no encoder stays running without a
            // reference.
            h264Encoder?.stopEncoder()
            h264Encoder = null
        }

        private fun releaseAacEncoder() {
            audioEncoder?.stopEncoder()
            audioEncoder = null
        }

        /**
         * Both encoders are released when the looper ends, whether or not stop was requested
         * earlier.
         */
        override fun onLooperReleased() {
            releaseAacEncoder()
            releaseH264Encoder()
        }
    }
}
