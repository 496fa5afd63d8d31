/*
 * Runs a live broadcast over an HTML5 gateway, feeding encoder output to the gateway and passing
 * gateway events back to a LiveStreamerDelegate. startLive copies the current preview settings
 * into a new broadcast state and connects. When the socket opens, an EncoderThread is created and
 * starts either camera video (startH264Encoding) or a thumbnail image, plus AAC audio; a muted
 * start instead sends one empty audio frame and turns on keep-alive. Encoded chunks pass through
 * writeAudioFrame and writeVideoFrame, which forward them and add to the byte and frame totals.
 * Delegate calls are posted through uiRunner, and resetState or onError ends the session by
 * disconnecting and dropping the encoder.
 */
package com.ralsavik.TCLive.streamer

import android.graphics.Bitmap
import app.camera.size.Size
import e.b.d.f.item.Item
import com.ralsavik.TCLive.BaseApplication
import com.ralsavik.TCLive.Model.PreviewView
import com.ralsavik.TCLive.Model.LiveStreamer.LiveStreamerDelegate
import com.ralsavik.TCLive.Model.TelopQueue
import com.ralsavik.TCLive.PlaybackEventLogger
import com.ralsavik.Utility.AudioSourceProvider
import com.ralsavik.base.infra.os.uiRunner
import com.ralsavik.streaming.codec.core.PresentationTimeUs
import com.ralsavik.streaming.html5.Html5Gateway
import com.ralsavik.streaming.html5.toHtml5AudioManifest
import com.ralsavik.streaming.html5.toHtml5RadioVideoManifest
import com.ralsavik.streaming.html5.toHtml5VideoManifest
import com.ralsavik.streaming.html5.websocket.message.Html5ErrorCode
import com.ralsavik.streaming.recoder.audio.AudioInputSource
import com.ralsavik.streaming.recoder.audio.AudioRecordRecordingStateError
import com.ralsavik.streaming.recoder.audio.AudioRecordUninitializedError
import java.util.Date

/**
 * The constructor is private, so instances come from Factory.create, which builds the
 * StreamerProvider from the BaseApplication.
 */
class Html5LiveStreamer private constructor(
    private val streamerProvider: StreamerProvider,
    private val callback: LiveStreamerDelegate
) : LiveStreamer, Html5Gateway.Callback {
    /**
     * The gateway is given this object as its Callback, so socket events arrive at the override
     * methods further down.
     */
    private val gateway: Html5Gateway
    private val frameRateCounter: RecentEventCounter
    /**
     * Holds settings that persist from one session to the next: telop, hash tag, orientation,
     * aspect ratio, the audio-only flag and the radio image. Each change replaces it with a copy.
     */
    private var previewState: StreamerStatusHolder
    /**
     * Rebuilt by startLive for each session. It holds the mode, whether the session began
     * audio-only, the movie id, the start time and the running byte and frame totals.
     */
    private var broadcastState: WhileLiveStatusHolder
    /**
     * Fed by onFrameEchoback with sent and acknowledged frame counts; read through isDelayed.
     */
    private val frameStats: DelayMonitor
    /**
     * Created only in onSocketOpened when the session is not audio-only, so it stays null for
     * audio-only sessions.
     */
    private var frameRateCalcurator: EncoderFrameRateCalcurator? = null
    /**
     * Null until onSocketOpened runs and again after stopEncoding, which is why most encoder calls
     * go through ?. and do nothing while no session is active.
     */
    private var encoder: EncoderThread? = null
    private var audioSourceProvider: AudioSourceProvider? = null
    /**
     * Set by onError, cleared by startLive, and read by resetState to avoid logging the stop
     * twice.
     */
    private var stoppedByError: Boolean = false

    init {
        this.gateway = Html5Gateway(this)
        this.frameRateCounter = RecentEventCounter()
        this.previewState = StreamerStatusHolder()
        this.broadcastState = WhileLiveStatusHolder()
        this.frameStats = DelayMonitor()
    }

    override fun setDescription(text: String?) {
        // Null becomes empty. The value is kept so onLiveStarted can resend it.
        val value = text.orEmpty()

        previewState = previewState.copy(telop = value)
        gateway.sendTelop(value)
    }

    override fun setTitle(text: String?) {
        // Sent as the category and not stored. onLiveStarted calls this with the user id, so that
        // is the category sent when a session starts.
        gateway.sendCategory(text.orEmpty())
    }

    override fun sendAudioData(buffer: ByteArray) {
        // ignore
    }

    override fun didStartAudioOnly(): Boolean = broadcastState.isStartWithAudioOnly

    override fun startStreaming() {
        // ignore
    }

    override fun stopStreaming() {
        // Leaves the same setup that onSocketOpened uses for a muted start: AAC output stops and
        // the gateway keep-alive runs in its place.
        stopAacEncoding()
        gateway.startKeepAlive()
    }

    override fun resumeLive() {
        // Restarting builds a new video manifest from the current orientation and aspect ratio.
        stopH264Encoding()
        startH264Encoding()
    }

    override fun onCameraFrame(camera: PreviewView, frame: ByteArray) {
    }

    override fun sendEnquete(enquete: String) {
        gateway.sendPoll(enquete)
    }

    override fun setZoom(amount: Float) {
        // ignore
    }

    override fun configureEncoder(fps: Float, quality: Int, maxCacheSize: Int, bandwidthLimit: Int, bitrateLimit: String) {
        // ignore
    }

    override fun setLiveId(liveId: String?) {
    }

    override fun declineRequestOnTimeout(userId: String) {
    }

    override fun setVolume(volume: Int) {
        // ignore
    }

    override fun release() {
        // Undoes stopStreaming: keep-alive stops and AAC encoding starts again with a manifest
        // built from the current mode.
        gateway.stopKeepAlive()
        startAacEncoding()
    }

    override fun setAudioMuted(mute: Boolean) {
        // ignore
    }

    override fun kickOutMember(userId: String) {
        // ignore
    }

    override fun setAudioSource(provider: AudioSourceProvider) {
        audioSourceProvider = provider
    }

    override fun setMirrored(enabled: Boolean) {
        // ignore
    }

    override fun answerJoinRequest(accepted: Boolean, userId: String) {

    }

    override fun setStatusText(text: String?) {
        val value = text.orEmpty()

        previewState = previewState.copy(hashTag = value)
        gateway.sendHashTag(value)
    }

    override fun setCommentText(text: String?) {
        // A null text clears the frame instead of sending one.
        if (text != null) {
            gateway.sendFrame(text)
        } else {
            gateway.clearFrame()
        }
    }

    override fun setPortraitMode(portrait: Boolean, aspectRatio: Float) {
        previewState = previewState.copy(isPortrait = portrait, aspectRatio = aspectRatio)
    }

    override fun setAudioOnly(audioOnly: Boolean) {
        previewState = previewState.copy(isAudioOnly = audioOnly)

        // Camera video stops. A session that began audio-only needs no bitmap encoder, because
        // setThumbnail then sends images straight through the gateway. Resending the stored radio
        // image gives the new output a picture right away.
        if (audioOnly) {
            stopH264Encoding()
            if (!broadcastState.isStartWithAudioOnly) {
                startBitmapEncoding()
            }
            previewState.radioImage?.let {
                setThumbnail(it)
            }
        } else {
            // Turning audio-only off reverses this: the bitmap encoder stops and camera video
            // starts again.
            stopBitmapEncoding()
            startH264Encoding()
        }
    }

    override fun setThumbnail(image: Bitmap) {
        previewState = previewState.copy(radioImage = image)

        // The choice depends on how the session started, not on the current flag. Example: a
        // session started with video and then switched to audio-only feeds the image to the bitmap
        // encoder as video; a session that started audio-only sends it as a thumbnail message.
        if (broadcastState.isStartWithAudioOnly) {
            gateway.sendThumbnail(image)
        } else {
            encoder?.encodeBitmap(image)
        }
    }

    override fun startLive(groupId: Long?) {
        PlaybackEventLogger.logHtml5Started(streamerProvider.isBroadcastAllowed)

        // Cleared so that resetState logs the stop of this session unless a new error happens.
        stoppedByError = false

        val liveMode = streamerProvider.liveMode

        // isStartWithAudioOnly stays fixed for the whole session, even if setAudioOnly is called
        // later.
        broadcastState = WhileLiveStatusHolder(
            categoryGroupId = groupId,
            isStartWithAudioOnly = previewState.isAudioOnly,
            liveMode = liveMode
        )
        frameStats.reset()

        uiRunner {
            callback.onSettingsChanged()
        }

        // With no live mode, sampleRate falls back to 44100 and isSuper is false. Two channels are
        // requested only when isSettingsEnabled is true, the same flag that startAacEncoding
        // passes to the audio manifest.
        gateway.connect(
            cookieJar = streamerProvider.cookieJar,
            userAgentInterceptor = streamerProvider.profileStore,
            liveId = groupId,
            liveCode = streamerProvider.protectedUserKey,
            audioOnly = previewState.isAudioOnly,
            sampleRate = broadcastState.liveMode?.audio?.sampleRate ?: 44100,
            channelCount = if (streamerProvider.isSettingsEnabled) 2 else 1,
            isSuper = broadcastState.liveMode?.isSuper == true,
        )
    }

    override fun resetState() {
        // onError already logged a disconnect, so the stop is not logged a second time.
        if (!stoppedByError) {
            PlaybackEventLogger.logHtml5Stopped(movieId)
        }

        uiRunner {
            callback.onLiveStopping()
        }
        stopEncoding()
    }

    /**
     * Falls back to the microphone when no provider has been set through setAudioSource.
     */
    private fun selectAudioSource(): AudioInputSource {
        return audioSourceProvider?.let {
            AudioInputSource.from(it.inputSource)
        } ?: AudioInputSource.Mic
    }

    /**
     * When a message is present it is shown to the delegate as a reaction. Otherwise the delegate
     * gets the fallback error -1. In both cases the gateway is disconnected and the encoder is
     * dropped.
     */
    private fun showError(message: String?) {
        val handleFallbackError = {
            callback.onError(-1)
        }

        uiRunner {
            callback.onLiveStopping()

            if (message != null) {
                callback.onReactionReceived(message, false)
            } else {
                handleFallbackError()
            }
        }
        stopEncoding()
    }

    private fun startAacEncoding() {
        // Before startLive, or when the session mode is null, the provider's current mode is used.
        val audioManifest = (broadcastState.liveMode ?: streamerProvider.liveMode).toHtml5AudioManifest(
            streamerProvider.isSettingsEnabled,
        )

        encoder?.startAACEncoding(
            audioManifest,
            encodeResultAvailable = { buffer, timestamp, presentationTimeUs ->
                if (!callback.isAudioMuted) {
                    writeAudioFrame(buffer, timestamp, presentationTimeUs)
                }
            },
            pcmReceived = { volume ->
                uiRunner {
                    callback.onSoundLevel(volume.level)
                }
            },
            audioInputSource = selectAudioSource(),
            errorOccurred = { error ->
                when (error) {
                    is AudioRecordUninitializedError,
                    is AudioRecordRecordingStateError -> {
                        uiRunner {
                            callback.onStreamStarted()
                        }
                        showError(null)
                    }
                    else -> {
                        startAacEncoding()
                    }
                }
            }
        )
    }

    private fun startBitmapEncoding() {
        val manifest = (broadcastState.liveMode ?: streamerProvider.liveMode).toHtml5RadioVideoManifest(
            previewState.isPortrait,
            previewState.aspectRatio
        )

        encoder?.startBitmapEncoding(
            manifest,
            encodeResultAvailable = { buffer, timestamp, presentationTimeUs ->
                if (previewState.isAudioOnly) {
                    writeVideoFrame(buffer, timestamp, presentationTimeUs)
                }
            },
            errorOccurred = {
                startBitmapEncoding()
            }
        )
    }

    private fun startH264Encoding() {
        val manifest = (broadcastState.liveMode ?: streamerProvider.liveMode).toHtml5VideoManifest(
            previewState.isPortrait,
            previewState.aspectRatio
        )

        encoder?.startH264Encoding(
            manifest,
            encodeResultAvailable = { buffer, timestamp, presentationTimeUs ->
                if (!previewState.isAudioOnly) {
                    writeVideoFrame(buffer, timestamp, presentationTimeUs)
                }
            },
            inputSurfaceAvailable = { surface ->
                uiRunner {
                    callback.onEncoderFrameRate(frameRateCalcurator?.frameRate ?: 30f)
                    callback.onSurfaceReady(
                        surface,
                        Size(manifest.width, manifest.height)
                    )
                }
            },
            errorOccurred = {
                startH264Encoding()
            }
        )
    }

    /**
     * After this, encoder calls made through ?. do nothing until onSocketOpened creates a new thread.
     */
    private fun stopEncoding() {
        // The gateway is disconnected before the encoder thread quits.
        gateway.disconnect()

        encoder?.quit()
        encoder = null
    }

    private fun writeAudioFrame(buffer: ByteArray, timestamp: Long, presentationTimeUs: PresentationTimeUs) {
        gateway.sendAudioChunk(buffer, timestamp, presentationTimeUs)
        // Example: a muted start writes an empty frame while totalBytes is 0, so totalBytes
        // becomes 2, and a 100-byte chunk after that makes it 102. Empty chunks that arrive later
        // add nothing.
        val byteCount = broadcastState.totalBytes + when {
            broadcastState.totalBytes == 0 && buffer.isEmpty() -> 2 // 空の先頭フレームは 2 バイトとして数える
            else -> buffer.size
        }
        broadcastState = broadcastState.copy(totalBytes = byteCount)
    }

    private fun writeVideoFrame(buffer: ByteArray, timestamp: Long, presentationTimeUs: PresentationTimeUs) {
        gateway.sendVideoChunk(buffer, timestamp, presentationTimeUs)

        val byteCount = broadcastState.totalBytes + buffer.size
        // Each video frame adds one to frameCount, which is exposed as sentFrameCount.
        broadcastState = broadcastState.copy(frameCount = broadcastState.frameCount + 1, totalBytes = byteCount)

        // The event is recorded before counting, so the frame just sent is included in the
        // reported rate.
        frameRateCounter.recordEvent()

        // The recent-event count from frameRateCounter is what gets reported as the estimated
        // frame rate.
        val count = frameRateCounter.countRecent()
        uiRunner {
            callback.onFrameRateEstimated(count.toFloat())
        }
    }

    private fun stopAacEncoding() {
        encoder?.stopAACEncoding()
    }

    private fun stopBitmapEncoding() {
        encoder?.stopBitmapEncoding()
    }

    private fun stopH264Encoding() {
        encoder?.stopH264Encoding()
    }

    override fun onLiveContinued() {
        uiRunner {
            callback.onContinue()
        }
    }

    override fun onTimeUpSoon() {
        uiRunner {
            callback.onWillEndLive(true)
        }
    }

    override fun on30mElapsed() {
        uiRunner {
            callback.onWillEndLive(false)
        }
    }

    override fun onLiveStarted(broadcastId: Long) {
        // A positive broadcast id makes isLiveStreamed return true.
        broadcastState = broadcastState.copy(movieId = broadcastId, startTime = Date())

        // The stored hash tag and telop are sent again now that the live is running. The category
        // is set to the user id.
        setTitle(streamerProvider.userId)
        setStatusText(previewState.hashTag)
        setDescription(previewState.telop)

        uiRunner {
            callback.onAuthSucceeded()
        }
        uiRunner {
            callback.onContinue()
        }

        PlaybackEventLogger.logHtml5Connected(broadcastId)
    }

    override fun onSocketOpened() {
        // The thread is started and waited on here, before any start call uses it, which is why
        // the encoder!! a few lines below holds.
        encoder = EncoderThread().also {
            it.start()
            it.waitUntilReady()
        }

        if (previewState.isAudioOnly) {
            previewState.radioImage?.let {
                setThumbnail(it)
            }
        } else {
            frameRateCalcurator = EncoderFrameRateCalcurator(
                baseTimeMillis = System.nanoTime() / 1000 / 1000,
                maxFrameRate = broadcastState.liveMode?.video?.frameRate?.toFloat() ?: 20f
            )

            startH264Encoding()
        }

        if (callback.isAudioMuted) {
            // The empty frame is stamped with the encoder's start time and counted as 2 bytes by
            // writeAudioFrame.
            writeAudioFrame(ByteArray(0), encoder!!.startTimeMs, PresentationTimeUs.empty())

            gateway.startKeepAlive()
        } else {
            startAacEncoding()
        }
    }

    override fun onError(errorCode: Html5ErrorCode?) {
        // A null error code is logged as -1.
        PlaybackEventLogger.logHtml5Disconnected(movieId, errorCode?.code ?: -1)

        stoppedByError = true

        // A time-up ends the session with delegate code 4 and no message. Other errors go through
        // showError.
        if (errorCode == Html5ErrorCode.Timeup) {
            uiRunner {
                callback.onLiveStopping()
                // 4: successful stop
                callback.onError(4)
            }
            stopEncoding()
        } else {
            // A missing code or message leads showError to report -1.
            showError(errorCode?.errorMessage(streamerProvider.context))
        }
    }

    override fun onViewerCountUpdated(current: Int, total: Int) {
        // A total of 0 is reported only as a change in the current count; otherwise both the
        // current and total counts go to onViewerJoined.
        if (total == 0) {
            uiRunner {
                callback.onViewerCountChanged(current)
            }
        } else {
            uiRunner {
                callback.onViewerJoined(current, total)
            }
        }
    }

    override fun onCommentCountUpdated() {
        uiRunner {
            callback.onCommentReceived()
        }
    }

    override fun onDelay(time: Int) {
        // ignore
    }

    override fun onMessage(text: String) {
        uiRunner {
            callback.onMessageReceived(text)
        }
    }

    override fun onFrameEchoback(ackedFrameCount: Int, presentationTimeMs: Int) {
        // The calculator exists only after onSocketOpened started video encoding, so audio-only sessions
        // skip progress updates.
        val calcurator = frameRateCalcurator ?: return

        // The rate is read before adjusting, so the UI is told only when the adjustment changes
        // it.
        val lastFrameRate = calcurator.frameRate
        val frameRate = calcurator.adjustFrameRate(presentationTimeMs)

        // Updated on every echo, even when the rate does not change, so isDelayed follows each
        // acknowledgment.
        frameStats.update(sentFrameCount, ackedFrameCount, frameRate)

        if (lastFrameRate == frameRate) return

        uiRunner {
            callback.onEncoderFrameRate(frameRate)
        }
    }

    override fun onItem(item: Item) {
        uiRunner {
            callback.onItemAdded(TelopQueue.encodeItem(item))
        }
    }

    override fun onTelop(telop: String) {
        uiRunner {
            callback.onTelopReceived(telop)
        }
    }

    override fun onCommentEditing(userId: String) {
        uiRunner {
            callback.onUserEdited(userId)
        }
    }

    /**
     * These getters read the two state holders, so their values change whenever the holders are
     * replaced by copies.
     */
    override val telop: String? get() = previewState.telop
    override val movieId: Long get() = broadcastState.movieId
    override val startDate: Date get() = broadcastState.startTime
    override val sentFrameCount: Int get() = broadcastState.frameCount
    override fun isLiveStreamed(): Boolean = broadcastState.movieId > 0
    override val streamBytes: Int get() = broadcastState.totalBytes
    val isDelayed: Boolean get() = frameStats.isDelayed()

    companion object Factory {
        // Each call creates a new StreamerProvider, so streamers do not share provider state.
        fun create(baseApplication: BaseApplication, callback: LiveStreamerDelegate): Html5LiveStreamer {
            return Html5LiveStreamer(
                streamerProvider = StreamerProvider(baseApplication),
                callback = callback
            )
        }
    }
}
