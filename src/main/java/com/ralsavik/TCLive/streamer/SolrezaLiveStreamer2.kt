/*
 * Runs one Solreza live session through SolrezaGatewayImpl and relays its callbacks to a
 * LiveStreamerDelegate on the UI thread with uiRunner. startLive resets the per-live state and
 * fetches a server URI through an Rx Single, and that URI is used to connect the socket.
 * onConnected then sends either a request or a resume, and onMembersStarted or onMembersResumed
 * starts encoding. Subclasses supply the codecs and the encoders and hand their output back
 * through onVideoEncoded and onAudioEncoded, which send the frames and update the counters.
 * Settings and per-live state are immutable holders that are replaced by copy, and socket failures
 * are retried with a growing delay before teardown in resetState.
 */
package com.ralsavik.TCLive.streamer

import timber.log.Timber
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import com.ralsavik.TCLive.LoggingApi
import com.ralsavik.TCLive.Model.LiveStreamer.LiveStreamerDelegate
import com.ralsavik.TCLive.Model.PreviewView
import com.ralsavik.TCLive.Model.TelopQueue
import com.ralsavik.Utility.AudioSourceProvider
import com.ralsavik.base.infra.os.uiRunner
import com.ralsavik.domainmodule.infra.live.AudioCodec
import com.ralsavik.domainmodule.infra.live.AudioManifest
import com.ralsavik.domainmodule.infra.live.VideoCodec
import com.ralsavik.domainmodule.infra.live.VideoManifest
import com.ralsavik.streaming.bandwidth.BandwidthController
import com.ralsavik.streaming.codec.SolrezaGatewayImpl
import com.ralsavik.streaming.codec.VP8
import com.ralsavik.streaming.codec.core.PresentationTimeUs
import com.ralsavik.streaming.solreza.domain.SolrezaDeclineType
import com.ralsavik.streaming.solreza.domain.SolrezaMember
import com.ralsavik.streaming.solreza.exception.SolrezaStatus
import com.ralsavik.streaming.solreza.exception.SolrezaStatusType
import com.ralsavik.streaming.recoder.audio.AudioInputSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Single
import app.solreza.SolrezaLogger
import e.b.d.f.item.Item
import app.ids.user.UserOverView
import shared.collabo.media.manifest.createAudioManifest
import shared.collabo.media.manifest.createVideoManifest
import java.util.Date
import java.util.concurrent.TimeUnit

abstract class SolrezaLiveStreamer2(
        private val provider: SolrezaStreamerProvider,
        callback: LiveStreamerDelegate)
    : SolrezaGatewayImpl.SolrezaListener, LiveStreamer {
    private val viewCallback = callback
    /**
     * User-chosen settings: orientation, audio-only, hashtag, telop and the still image. startLive
     * does not reset them, so values set before a live carry into it.
     */
    private var streamSettings = StreamerStatusHolder()
    /**
     * The gateway gets this instance as its listener, so every override below that reacts to the
     * session is called from it.
     */
    private val gateway = SolrezaGatewayImpl(this)
    private val frameRateCounter = RecentEventCounter()
    /**
     * Feeds isLowBandwidthMode and is reset at startLive and after each successful resume.
     */
    private var frameTracker = DelayMonitor()
    /**
     * Stays null until members start or resume, so echo-backs that arrive earlier are ignored by
     * the safe calls.
     */
    private var bandwidthController: BandwidthController? = null
    /**
     * Millisecond time base taken from System.nanoTime in onMembersStarted. It is passed with
     * every frame and subtracted in the round-trip estimates, and a resume does not change it.
     */
    private var startTimeMs = 0L
    /**
     * Per-live state, recreated by startLive. Counters, movieId, retry count and encodeStarted all
     * live here.
     */
    protected var liveState = WhileLiveStatusHolder()
        private set

    /**
     * Set when onError gives up instead of retrying, so resetState does not log a second stop.
     */
    private var hasError = false
    /**
     * While false, incoming VP8 packets without a valid header are dropped. It is cleared at start
     * and on every resume.
     */
    private var vp8Received: Boolean = false
    /**
     * Pending delayed reconnect. Any earlier timer is disposed before a new one is stored, so at
     * most one reconnect is waiting.
     */
    private var resumeDisposable: Disposable? = null
    private var serverUrlDisposable: Disposable? = null
    private var audioSourceProvider: AudioSourceProvider? = null


    override val sentFrameCount: Int
        get() = liveState.frameCount
    override val streamBytes: Int
        get() = liveState.totalBytes

    override val movieId: Long
        get() = liveState.movieId

    override val telop: String?
        get() = streamSettings.telop

    /**
     * movieId stays 0 until onLiveStarted stores the server timestamp.
     */
    override fun isLiveStreamed(): Boolean
        = liveState.movieId > 0

    /**
     * Null when liveMode is null. In that case onConnected sends nothing and onFrameEchoback falls
     * back to 30 fps.
     */
    override fun getVideoManifest(): VideoManifest?
        = liveState.liveMode?.let {
            createVideoManifest(
                    it,
                    videoCodec,
                    streamSettings.isPortrait,
                    streamSettings.aspectRatio)
        }

    override val startDate: Date
        get() = liveState.startTime

    /**
     * Falls back to the microphone when no AudioSourceProvider has been set.
     */
    protected val audioInputSource: AudioInputSource
        get() = audioSourceProvider?.let {
            AudioInputSource.from(it.inputSource)
        } ?: AudioInputSource.Mic

    override fun didStartAudioOnly(): Boolean
        = liveState.isStartWithAudioOnly

    protected abstract fun stopVideoEncoding()
    protected abstract fun onStreamStarting()

    protected abstract fun startAudioEncoding()
    protected abstract fun onStreamStopping()


    override fun setMonitoring(isMonitoring: Boolean) = gateway.setFrontCamera(isMonitoring)
    /**
     * The connection is asynchronous: this only prepares state and subscribes to the server URI.
     * The socket connect happens in subscribeServerUrl, and the session request follows in
     * onConnected.
     */
    override fun startLive(groupId: Long?) {
        SolrezaLogger.instance.setMessageCreatedListener { category, movieId, action, detail ->
            LoggingApi.logEvent(category, movieId, action, detail)
        }
        hasError = false
        // A fresh holder drops the counters, movieId, retry count and isResumed from any previous
        // live. Audio-only and liveMode are captured as they are at this moment.
        liveState = WhileLiveStatusHolder(categoryGroupId = groupId,
                isStartWithAudioOnly = streamSettings.isAudioOnly,
                liveMode = provider.liveMode)
        SolrezaLogger.instance.logStarted(provider.isSolrezaAvailable())

        frameTracker.reset()
        uiRunner {
            viewCallback.onSettingsChanged()
        }
        // Cleared so the new live waits for a VP8 packet with a valid header before forwarding
        // any.
        vp8Received = false
        // The subclass hook runs before the URI request is subscribed.
        onStreamStarting()

        subscribeServerUrl(provider.observeLiveSolrezaUris())
    }

    override fun setZoom(zoomFactor: Float) {
    }

    override fun setPortraitMode(isPortrait: Boolean, aspectRatio: Float) {
        streamSettings = streamSettings.copy(isPortrait = isPortrait, aspectRatio = aspectRatio)
    }

    override fun setMirrored(isMirrored: Boolean) {
    }

    /**
     * The setting is always stored. Before encoding starts, applyStreamState reads it later
     * instead of switching the encoders here.
     */
    override fun setAudioOnly(isAudioOnly: Boolean) {
        streamSettings = streamSettings.copy(isAudioOnly = isAudioOnly)
        if (!liveState.encodeStarted) return
        if (isAudioOnly) {
            stopVideoEncoding()
            // In audio-only mode the stored still image is sent in place of video, if one exists.
            streamSettings.radioImage?.let {
                setThumbnail(it)
            }
        } else {
            startVideoEncoding()
        }
    }

    protected abstract fun startVideoEncoding()

    override fun setStatusText(status: String?) {
        // A null status is stored and sent as an empty string.
        val hashTag = status.orEmpty()
        streamSettings = streamSettings.copy(hashTag = hashTag)
        gateway.sendHashTag(hashTag)
    }

    override fun setTitle(liveTitle: String?) = gateway.sendCategory(liveTitle.orEmpty())
    override fun setThumbnail(image: Bitmap) {
        streamSettings = streamSettings.copy(radioImage = image)
        // The image is sent with the current time base and the present timestamp.
        gateway.sendBitmap(image, startTimeMs, PresentationTimeUs.now())
        // Counts the bitmap's pixel byte count toward totalBytes, not an encoded size.
        liveState = liveState.copy(totalBytes = streamBytes + image.byteCount)
    }

    override fun setVolume(volume: Int) {

    }

    override fun sendAudioData(buffer: ByteArray) {
    }

    override fun setAudioMuted(isMuted: Boolean) {
    }

    override fun startStreaming() {
    }

    override fun setLiveId(id: String?) {
    }

    override fun setDescription(status: String?) {
        val telop = status.orEmpty()
        streamSettings = streamSettings.copy(telop = telop)
        gateway.sendTelop(telop)
    }

    /**
     * A null text ends the live through the gateway instead of sending a frame.
     */
    override fun setCommentText(text: String?) {
        if (text != null) {
            gateway.sendFrame(text)
        } else {
            gateway.stopLive()
        }
    }

    override fun setAudioSource(audioSourceProvider: AudioSourceProvider) {
        this.audioSourceProvider = audioSourceProvider
    }

    /**
     * Audio configuration
     */
    protected abstract val audioCodec: AudioCodec
    /**
     * Video configurations.
     */
    protected abstract val videoCodec: VideoCodec
    protected abstract val secondaryVideoCodec: VideoCodec
    protected abstract fun createBandwidthController(lowBandwidth: Boolean): BandwidthController

    protected abstract fun onBitRateChanged(bitRate: Int)

    override fun onTimeUpSoon() {
        uiRunner {
            viewCallback.onWillEndLive(true)
        }
    }

    override fun onItemReceived(item: Item) {
        uiRunner {
            viewCallback.onItemAdded(TelopQueue.encodeItem(item))
        }
    }

    override fun onMemberLeft(userId: String) {
        uiRunner {
            viewCallback.onUserDisconnected(userId)
        }
    }

    override fun onRequestReceived(user: UserOverView) {
        uiRunner {
            viewCallback.onSolrezaRequest(
                    user.userId, user.screenName, user.name, user.thumbnailUrl)
        }
    }

    override fun on30mElapsed() {
        uiRunner {
            viewCallback.onWillEndLive(false)
        }
    }

    /**
     * Both manifests need liveMode; if it is null, no request or resume is sent. isResumed is set
     * only by onResumeRequested and selects resume, and both calls otherwise take identical
     * arguments.
     */
    override fun onConnected() {
        getVideoManifest()?.let { videoConfig ->
            buildStreamConfig()?.let { streamConfig ->
                if (liveState.isResumed) {
                    gateway.resume(userId = provider.getLoggedAccount().userid,
                            password = provider.protectedName.orEmpty(),
                            id = liveState.categoryGroupId,
                            inputVideoCodec = videoCodec,
                            inputVideoManifest = videoConfig,
                            outputVideoCodec = secondaryVideoCodec,
                            audioCodec = audioCodec,
                            audioManifest = streamConfig,
                            liveCode = provider.liveMode.liveCode,
                            applicationInfo = provider.buildClientInfo(),
                            enabled = provider.liveMode.useCamera)
                } else {
                    gateway.request(userId = provider.getLoggedAccount().userid,
                            password = provider.protectedName.orEmpty(),
                            id = liveState.categoryGroupId,
                            inputVideoCodec = videoCodec,
                            inputVideoManifest = videoConfig,
                            outputVideoCodec = secondaryVideoCodec,
                            audioCodec = audioCodec,
                            audioManifest = streamConfig,
                            liveCode = provider.liveMode.liveCode,
                            applicationInfo = provider.buildClientInfo(),
                            enabled = provider.liveMode.useCamera)
                }
            }
        }
    }

    override fun pause() {
        gateway.stopStreaming()
    }

    fun resume() {
        gateway.resumeStreaming()
    }

    /**
     * No-op before encoding has started. Otherwise it re-enables video receive and stops audio
     * encoding; stopStreaming below does the reverse.
     */
    override fun release() {
        if (!liveState.encodeStarted) return
        gateway.enableVideoReceive()
        stopAudioEncoding()
    }

    override fun stopStreaming() {
        if (!liveState.encodeStarted) return
        gateway.disableVideoReceive()
        startAudioEncoding()
    }

    protected abstract fun stopAudioEncoding()

    override fun onCommentEditing(userId: String) = uiRunner {
        viewCallback.onUserEdited(userId)
    }

    override fun onTelopUpdated(telop: String) = uiRunner {
        viewCallback.onTelopReceived(telop)
    }

    /**
     * A total of 0 is reported as a simple count change. Otherwise both numbers go to
     * onViewerJoined.
     */
    override fun onViewerCountUpdated(current: Int, total: Int) {
        if (total == 0) {
            uiRunner { viewCallback.onViewerCountChanged(current) }
        } else {
            uiRunner { viewCallback.onViewerJoined(current, total) }
        }
    }

    override fun onCommentCountUpdated(totalCount: Int) {
        uiRunner { viewCallback.onCommentReceived() }
    }

    override fun onIOBitRateReceived(inputAudioBitRate: Float, inputVideoBitRate: Float, outputVideoBitRate: Float, outputAudioBitRate: Float) = uiRunner {
        viewCallback.onStatsUpdated(inputAudioBitRate, inputVideoBitRate, outputVideoBitRate, outputAudioBitRate)
    }

    override fun sendEnquete(enquete: String) {
        gateway.sendPoll(enquete)
    }


    override fun kickOutMember(userId: String) {
        gateway.kickOut(userId)
    }

    override fun declineRequestOnTimeout(userId: String) {
        gateway.declineRequest(userId, SolrezaDeclineType.Timeout)
    }

    override fun answerJoinRequest(accepted: Boolean, userId: String) {
        if (accepted) {
            gateway.acceptRequest(userId)
        } else {
            gateway.declineRequest(userId, SolrezaDeclineType.Voluntarily)
        }
    }

    override fun onOpusReceived(payload: ByteArray, presentationTimeMillis: Int) {
        uiRunner { viewCallback.onRawPacket(presentationTimeMillis, payload) }
    }

    /**
     * Until one packet passes VP8.isValidHeader, invalid packets are dropped. After that, every
     * packet is forwarded unchecked until vp8Received is cleared again.
     */
    override fun onVp8Received(payload: ByteArray, presentationTimeMillis: Int) {
        if (!vp8Received && !VP8.isValidHeader(payload)) {
            return
        }
        vp8Received = true
        uiRunner { viewCallback.onCustomPacket(presentationTimeMillis, payload) }
    }

    override fun onImageReceived(payload: ByteArray) {
        uiRunner { viewCallback.onEncodedFrame(payload) }
    }

    override fun onLiveContinued() {
        uiRunner {
            viewCallback.onContinue()
        }
    }

    /**
     * The server timestamp becomes movieId, which makes isLiveStreamed true. The title (the user
     * id), hashtag and telop are sent again so that values stored before the session existed reach
     * it.
     */
    override fun onLiveStarted(timestamp: Long) {
        liveState = liveState.copy(movieId = timestamp, startTime = Date())

        setTitle(provider.userId)
        setStatusText(streamSettings.hashTag)
        setDescription(streamSettings.telop)

        uiRunner {
            viewCallback.onAuthSucceeded()
        }
        uiRunner {
            viewCallback.onContinue()
        }

        SolrezaLogger.instance.logConnected(timestamp)
    }

    /**
     * Used only in audio-only mode, where no video echo-backs feed the controller. RTT = now −
     * startTimeMs − elapsed; for example, 10500 − 10000 − 420 = 80 ms. Both change callbacks are
     * empty, so no bitrate change is applied here.
     */
    override fun onAudioFrameEchoback(elapsedTimeInMilliSec: Int) {
        if (!streamSettings.isAudioOnly) return
        val rttMs = System.nanoTime() / 1000 / 1000 - startTimeMs - elapsedTimeInMilliSec
        bandwidthController?.update(rttMs, { }, { })
    }

    override fun onFrameEchoback(frame: Int, elapsedTimeInMilliSec: Int) {

        val sentFrames = sentFrameCount
        // A missing manifest falls back to 30 fps.
        val frameRate = getVideoManifest()?.frameRate?.toFloat() ?: 30f
        frameTracker.update(sentFrames, frame, frameRate)

        // The same RTT formula as the audio echo-back. A bitrate change from the controller is
        // passed to the subclass through onBitRateChanged.
        val rttMs = System.nanoTime() / 1000 / 1000 - startTimeMs - elapsedTimeInMilliSec
        bandwidthController?.update(rttMs, {
            Timber.d("bandwidthMode changed: $it")
        }, {
            Timber.d("bitrate changed: $it")
            onBitRateChanged(it)
        })
    }

    /**
     * Sets the time base before encoding starts, so every frame and echo-back is measured from
     * this moment.
     */
    override fun onMembersStarted(members: List<SolrezaMember>) {
        val time = System.nanoTime() / 1000 / 1000
        startTimeMs = time
        applyStreamState(false)
    }

    /**
     * Builds a new bandwidth controller on each call. Audio-only sends the stored image instead of
     * starting video. A muted delegate gets video receive enabled instead of audio encoding.
     * Setting encodeStarted last is what lets setAudioOnly, release and stopStreaming act.
     */
    private fun applyStreamState(resumed: Boolean) {
        bandwidthController = createBandwidthController(resumed)
        if (streamSettings.isAudioOnly) {
            streamSettings.radioImage?.let {
                setThumbnail(it)
            }
        } else {
            startVideoEncoding()
        }
        if (viewCallback.isAudioMuted) {
            gateway.enableVideoReceive()
        } else {
            startAudioEncoding()
        }
        liveState = liveState.copy(encodeStarted = true)
    }

    /**
     * Zeroing frameCount and resumeRetryCount restarts delay tracking and the retry backoff.
     * startTimeMs is kept from the first start. The backup socket is released only after the
     * streams are restarted.
     */
    override fun onMembersResumed(members: List<SolrezaMember>) {
        frameTracker.reset()
        liveState = liveState.copy(frameCount = 0, resumeRetryCount = 0)
        applyStreamState(true)
        gateway.releaseBackupSocket()
        SolrezaLogger.instance.logReconnected(movieId)
    }

    override fun onMemberJoined(member: SolrezaMember) {
        uiRunner {
            viewCallback.onSolrezaConnected(member.getUserOverView().userId, member.getUserOverView().screenName, member.getUserOverView().name)
        }
    }

    override fun onSolrezaStatusReceived(solrezaStatusType: SolrezaStatusType) {
        uiRunner {
            viewCallback.onReactionReceived(solrezaStatusType.errorMessage(provider.getApplication()), true)
        }
    }

    /**
     * A null message falls back to the generic error code -1.
     */
    protected fun errorOccurred(message: String?) {
        uiRunner {
            viewCallback.onLiveStopping()
            if (message != null) {
                viewCallback.onReactionReceived(message, false)
            } else {
                viewCallback.onError(-1)
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun subscribeServerUrl(uris: Single<Uri>) {
        serverUrlDisposable = uris.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ uri ->
                    gateway.connectSocket(uri, provider.createAuthInterceptor(), provider.getCookieJar(), videoCodec, audioCodec)

                }, { throwable ->
                    Timber.e(throwable, "failed to get streamer server url.")
                    // A failed URI fetch is retried by onError only if a resume has already begun;
                    // otherwise it ends the live.
                    onError(SolrezaStatus.Status3001)
                })
    }


    private fun resetGateway() {
        gateway.release()
    }

    protected fun buildStreamConfig(): AudioManifest? = liveState.liveMode?.let {
        createAudioManifest(it, audioCodec)
    }

    protected val encodeFrameRate: Float
        get() = liveState.encodeFrameRate

    protected val targetBitRate: Int?
        get() = bandwidthController?.targetBitrate

    override fun onAdminMessageReceived(message: String) {
        uiRunner { viewCallback.onMessageReceived(message) }
    }


    /**
     * The socket is switched and the gateway released before the encoders stop and the VP8 gate is
     * reset. The reconnect then fetches its URI from observeSolrezaUris rather than the live URI
     * source.
     */
    @SuppressLint("CheckResult")
    override fun onResumeRequested() {
        Timber.d("solreza resume requested.")
        SolrezaLogger.instance.logReconnectionStart(movieId)
        gateway.switchSocket()
        resetGateway()
        stopVideoEncoding()
        stopAudioEncoding()
        vp8Received = false

        // The delay uses the count before it is incremented: retries wait 0, 2000, 4000 and then
        // 6000 ms.
        val delay = liveState.resumeRetryCount * 2000L
        liveState = liveState.copy(resumeRetryCount = liveState.resumeRetryCount + 1, isResumed = true)
        uiRunner {
            // The delegate receives the incremented retry count.
            viewCallback.onVideoLimit(liveState.resumeRetryCount)
        }
        resumeDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        resumeDisposable = Single.timer(delay, TimeUnit.MILLISECONDS).subscribe { _ ->
            subscribeServerUrl(provider.observeSolrezaUris())
        }
    }

    override fun onError(solrezaCloseReason: SolrezaStatus?) {
        // && binds tighter than ||, so isResumed qualifies only Status3001. With the limit at ≤ 3,
        // counts 0 to 3 retry, giving four attempts before the fifth failure is reported.
        if ((solrezaCloseReason is SolrezaStatus.WebSocketFailure || solrezaCloseReason is SolrezaStatus.Status3001 && liveState.isResumed) && liveState.resumeRetryCount <= 3) {
            onResumeRequested()
        } else {
            hasError = true

            SolrezaLogger.instance.logDisconnected(
                    targetId = movieId,
                    errorCode = solrezaCloseReason?.code ?: -1,
                    exception = (solrezaCloseReason as? SolrezaStatus.WebSocketFailure)?.throwable)

            // Status506 is reported as error code 4. Every other status shows its own message, or
            // the generic error when the status is null.
            if (solrezaCloseReason is SolrezaStatus.Status506) {
                uiRunner {
                    viewCallback.onLiveStopping()
                    viewCallback.onError(4)
                }
            } else {
                errorOccurred(solrezaCloseReason?.errorMessage(provider.getApplication()))
            }
        }
    }

    /**
     * Notifies the delegate, releases both sockets and the encoders, and marks encoding as
     * stopped. It then cancels any pending reconnect and the URI request, so no late callback
     * reconnects after teardown.
     */
    override fun resetState() {
        uiRunner {
            viewCallback.onSolrezaExit()
            viewCallback.onLiveStopping()
        }
        resetGateway()
        gateway.releaseBackupSocket()

        if (!hasError) { // onError already logged the disconnection
            SolrezaLogger.instance.logStopped(movieId)
        }

        onStreamStopping()
        liveState = liveState.copy(encodeStarted = false)
        resumeDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        resumeDisposable = null
        serverUrlDisposable?.dispose()
        serverUrlDisposable = null
    }

    /**
     * The logger's maximum size is updated even in audio-only mode, where the frame is then
     * dropped.
     */
    protected fun onVideoEncoded(output: ByteArray, presentationTimeUs: PresentationTimeUs) {
        if (output.size > SolrezaLogger.instance.videoMaxSize) {
            SolrezaLogger.instance.setVideoMaxSize(output.size)
        }
        if (streamSettings.isAudioOnly) {
            return
        }
        gateway.sendVideoFrame(output, startTimeMs, presentationTimeUs)

        liveState = liveState.copy(
                frameCount = sentFrameCount + 1,
                totalBytes = streamBytes + output.size)

        // frame rate
        frameRateCounter.recordEvent()
        // The estimate is the number of recorded events that countRecent considers recent.
        val frameRate = frameRateCounter.countRecent()
        uiRunner {
            viewCallback.onFrameRateEstimated(frameRate.toFloat())
        }
    }

    override fun configureEncoder(frameRate: Float, width: Int, height: Int, degree: Int, code: String) {

    }

    override fun onCameraFrame(camera: PreviewView, buffer: ByteArray) {

    }

    /**
     * Audio frames are always sent, whatever the audio-only setting.
     */
    protected fun onAudioEncoded(output: ByteArray, presentationTimeUs: PresentationTimeUs) {
        if (output.size > SolrezaLogger.instance.audioMaxSize) {
            SolrezaLogger.instance.setAudioMaxSize(output.size)
        }
        gateway.sendAudioFrame(output, startTimeMs, presentationTimeUs)
        liveState = liveState.copy(
                totalBytes = if (streamBytes == 0 && output.isEmpty()) {
                    // an empty first packet is counted as two bytes
                    streamBytes + 2
                } else {
                    streamBytes + output.size
                })
    }


    /**
     * True if either the delay tracker or the controller reports low bandwidth. With no
     * controller, only the tracker decides.
     */
    fun isLowBandwidthMode(): Boolean =
            frameTracker.isDelayed() || bandwidthController?.isLowBandwidthMode == true
}
