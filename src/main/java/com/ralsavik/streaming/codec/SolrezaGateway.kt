/*
 * Bridges a SolrezaWebSocket and a SolrezaGatewayCallback: socket events are forwarded to the
 * callback, some with reordered arguments and some dropped, and the public send methods turn
 * caller requests into socket messages. connectSocket must run first to create the socket, with
 * frame formats picked from the video and audio codecs, while switchSocket parks the live socket
 * as a backup and leaves none active until the next connect. Three helpers work around the current
 * socket: a pong-restarted timer built to call onResumeRequested, and two watchers started with a
 * supplier that reads the socket field each time it is called. release stops all three and closes
 * the active socket.
 */
package com.ralsavik.streaming.codec

import android.graphics.Bitmap
import android.net.Uri
import com.ralsavik.domainmodule.infra.live.AudioCodec
import com.ralsavik.domainmodule.infra.live.AudioManifest
import com.ralsavik.domainmodule.infra.live.VideoCodec
import com.ralsavik.domainmodule.infra.live.VideoManifest
import com.ralsavik.streaming.codec.core.PresentationTimeUs
import com.ralsavik.streaming.solreza.domain.SolrezaDeclineType
import com.ralsavik.streaming.solreza.domain.SolrezaMember
import com.ralsavik.streaming.solreza.exception.SolrezaStatus
import com.ralsavik.streaming.solreza.exception.SolrezaStatusType
import com.ralsavik.streaming.solreza.websocket.SolrezaEventListener
import com.ralsavik.streaming.solreza.websocket.SolrezaWebSocket
import com.ralsavik.streaming.solreza.websocket.model.HandshakeFrame
import com.ralsavik.streaming.solreza.websocket.model.TimedPayloadFrame
import com.ralsavik.streaming.solreza.websocket.model.TimestampedPayloadFrame
import com.ralsavik.streaming.solreza.websocket.model.TimestampedPayloadV2Frame
import com.ralsavik.streaming.html5.WebSocketKeepAlive
import com.ralsavik.streaming.html5.websocket.message.Html5ErrorCode
import e.b.d.f.appinfo.ApplicationInfo
import app.network.interceptor.UserAgentInterceptor
import app.network.api.compressToStream
import app.ids.user.UserOverView
import e.b.d.f.item.Item
import lib.base.stream.session.SocketWatcher
import okhttp3.CookieJar

/**
 * Adapts SolrezaWebSocket events to SolrezaGatewayCallback. Every outgoing call goes through the
 * current socket and is dropped silently while it is null: before connectSocket, after
 * switchSocket or after release.
 */
abstract class SolrezaGateway(
    private val callback: SolrezaGatewayCallback,
) : SolrezaEventListener {

    /**
     * Replaced by connectSocket and cleared by switchSocket and release.
     */
    private var socket: SolrezaWebSocket? = null
    /**
     * Backup kept by switchSocket; closed when the next switch replaces it or by
     * releaseBackupSocket, but not by release.
     */
    private var previousSocket: SolrezaWebSocket? = null
    /**
     * Its action is the callback's resume request; onPong restarts its timer and release stops it.
     */
    private val pongMonitor = DisconnectTimer { callback.onResumeRequested() }
    /**
     * Started by stopStreaming, reset by resumeStreaming and stopped by release.
     */
    private val muteHolder = WebSocketKeepAlive()
    /**
     * Started whenever members start or resume and stopped by release; its supplier lambda reads
     * socket when invoked, so it follows any later replacement.
     */
    private val resumeHolder = SocketWatcher()

    /**
     * Everything the gateway reports outward; socket events such as onPosition, onDelay,
     * onMemberVideoStart and onRequestDeclined have no counterpart here and are dropped.
     */
    interface SolrezaGatewayCallback {
        fun onConnected()
        fun onError(solrezaCloseReason: SolrezaStatus?)
        fun onRequestReceived(user: UserOverView)
        fun onMemberJoined(member: SolrezaMember)
        fun onMemberLeft(userId: String)
        fun onMembersStarted(members: List<SolrezaMember>)
        fun onMembersResumed(members: List<SolrezaMember>)
        fun onSolrezaStatusReceived(solrezaStatusType: SolrezaStatusType)
        fun onIOBitRateReceived(inputAudioBitRate: Float, inputVideoBitRate: Float, outputVideoBitRate: Float, outputAudioBitRate: Float)
        fun onLiveStarted(timestamp: Long)
        fun onViewerCountUpdated(current: Int, total: Int)
        fun onTelopUpdated(telop: String)
        fun onCommentCountUpdated(totalCount: Int)
        fun onItemReceived(item: Item)
        fun onAdminMessageReceived(message: String)
        fun onCommentEditing(userId: String)
        fun onLiveContinued()
        fun onTimeUpSoon()
        fun on30mElapsed()
        fun onVp8Received(payload: ByteArray, presentationTimeMillis: Int)
        fun onOpusReceived(payload: ByteArray, presentationTimeMillis: Int)
        fun onImageReceived(payload: ByteArray)
        fun onFrameEchoback(frame: Int, elapsedTimeInMilliSec: Int)
        fun onAudioFrameEchoback(elapsedTimeInMilliSec: Int)
        fun onResumeRequested()
    }

    // The socket reports its open through onOpened.
    override fun onOpened() = callback.onConnected()

    override fun onRequestDeclined() {}

    /**
     * Html5ErrorCode errors are dropped; only SolrezaStatus errors and throwables reach
     * callback.onError.
     */
    override fun onError(errorCode: Html5ErrorCode?) {}

    override fun onError(errorCode: SolrezaStatus) = callback.onError(errorCode)

    /**
     * Socket-level failures carry no SolrezaStatus, so the callback gets null.
     */
    override fun onError(throwable: Throwable?) = callback.onError(null)

    override fun onStatusUpdated(status: SolrezaStatusType) = callback.onSolrezaStatusReceived(status)

    override fun onJoinRequest(userOverview: UserOverView) = callback.onRequestReceived(userOverview)

    override fun onMemberJoined(member: SolrezaMember) {
        callback.onMemberJoined(member)
        // Asks for the latest media after each member update, and does nothing without a socket.
        socket?.ping()
    }

    // The socket reports a member's disconnect through onMemberDisconnected.
    override fun onMemberDisconnected(userId: String) = callback.onMemberLeft(userId)

    /**
     * Unlike onMembersStarted, a resume also pings the socket.
     */
    override fun onMembersResumed(members: List<SolrezaMember>) {
        callback.onMembersResumed(members)
        resumeHolder.start { socket }
        socket?.ping()
    }

    override fun onMembersStarted(members: List<SolrezaMember>) {
        callback.onMembersStarted(members)
        resumeHolder.start { socket }
    }

    /**
     * Arguments are swapped: the socket gives the time first, the callback takes the payload
     * first.
     */
    override fun onVp8Received(presentationTimeMillis: Int, data: ByteArray) =
        callback.onVp8Received(data, presentationTimeMillis)

    override fun onOpusReceived(presentationTimeMillis: Int, data: ByteArray) =
        callback.onOpusReceived(data, presentationTimeMillis)

    override fun onImageReceived(data: ByteArray) = callback.onImageReceived(data)

    /**
     * frameCount and presentationTimeMillis are passed on as the callback's frame and elapsed
     * time.
     */
    override fun onVideoEchoback(frameCount: Int, presentationTimeMillis: Int) = callback.onFrameEchoback(frameCount, presentationTimeMillis)

    override fun onAudioEchoback(presentationTimeMillis: Int) = callback.onAudioFrameEchoback(presentationTimeMillis)

    override fun onPosition(frameCount: Int, presentationTime: Int) {}

    override fun onIOBitRate(inAudio: Float, inVideo: Float, outVideo: Float, outAudio: Float) =
        callback.onIOBitRateReceived(inAudio, inVideo, outVideo, outAudio)

    /**
     * The movieId is passed unchanged as the callback's timestamp.
     */
    override fun onLiveStarted(movieId: Long) = callback.onLiveStarted(movieId)

    override fun onViewerCountUpdated(current: Int, total: Int) =
        callback.onViewerCountUpdated(current, total)

    override fun onTelop(telop: String) = callback.onTelopUpdated(telop)

    override fun onCommentCount(count: Int) = callback.onCommentCountUpdated(count)

    override fun onItem(item: Item) = callback.onItemReceived(item)

    override fun onAdminMessage(message: String) = callback.onAdminMessageReceived(message)

    override fun onCommentEdited(userId: String) = callback.onCommentEditing(userId)

    override fun onLiveContinued() = callback.onLiveContinued()

    override fun onTimeup(time: Int) {
        // A time of 0 means the live ends soon; any other value is the 30 minute notice.
        if (time == 0) callback.onTimeUpSoon() else callback.on30mElapsed()
    }

    override fun onDelay(time: Int) {}

    override fun onPong(presentationTimeMillis: Int) {
        // The time is ignored here. Each pong only restarts the timer on the pong monitor.
        pongMonitor.startTimer()
    }

    override fun onMemberVideoStart(userId: String, srcId: Int) {}

    /**
     * Passes every argument unchanged to sendCreateLive; the defaults leave parentUserId and
     * password empty and id null.
     */
    open fun request(
        userId: String,
        parentUserId: String = "",
        password: String = "",
        id: Long? = null,
        inputVideoCodec: VideoCodec,
        inputVideoManifest: VideoManifest,
        outputVideoCodec: VideoCodec,
        audioCodec: AudioCodec,
        audioManifest: AudioManifest,
        liveCode: String,
        applicationInfo: ApplicationInfo,
        enabled: Boolean,
    ) {
        socket?.sendCreateLive(
            userId,
            parentUserId,
            password,
            id,
            inputVideoCodec,
            inputVideoManifest,
            outputVideoCodec,
            audioCodec,
            audioManifest,
            liveCode,
            applicationInfo,
            enabled
        )
    }

    /**
     * Sends a mute message only; it does not start muteHolder, which only stopStreaming does.
     */
    fun stopLive() {
        socket?.sendMute()
    }

    fun acceptRequest(userId: String) {
        socket?.sendAccept(userId)
    }

    fun declineRequest(userId: String, declineType: SolrezaDeclineType) {
        socket?.sendDecline(userId, declineType)
    }

    fun kickOut(userId: String) {
        socket?.sendKickOut(userId)
    }

    fun sendPoll(message: String) {
        socket?.sendPoll(message)
    }

    fun setFrontCamera(front: Boolean) {
        // The facing is sent as the string front or rear.
        socket?.sendFacing(if (front) "front" else "rear")
    }

    fun enableVideoReceive() {
        // The first flag turns video receive on or off; the second is false in both calls.
        socket?.sendFlags(true, false)
    }

    fun disableVideoReceive() {
        socket?.sendFlags(false, false)
    }

    fun sendBitmap(bitmap: Bitmap, startTimeMs: Long, presentationTimeUs: PresentationTimeUs) {
        // The bitmap is JPEG-encoded at quality 80 even when no socket exists to send it.
        val payload =
            bitmap.compressToStream(80, Bitmap.CompressFormat.JPEG, false).toByteArray()
        socket?.sendSecondaryVideo(payload, startTimeMs, presentationTimeUs)
    }

    /**
     * Undoes stopStreaming by resetting the watcher rather than stopping it.
     */
    fun resumeStreaming() = muteHolder.reset()

    fun sendTelop(telop: String) {
        socket?.sendTelop(telop)
    }

    fun sendCategory(categoryId: String) {
        socket?.sendCategory(categoryId)
    }

    fun sendHashTag(hashTag: String) {
        socket?.sendHashTag(hashTag)
    }

    fun sendFrame(frame: String) {
        socket?.sendFrame(frame)
    }

    /**
     * Takes the same arguments as request but sends them through sendJoinLive instead of
     * sendCreateLive.
     */
    open fun resume(
        userId: String,
        parentUserId: String = "",
        password: String = "",
        id: Long? = null,
        inputVideoCodec: VideoCodec,
        inputVideoManifest: VideoManifest,
        outputVideoCodec: VideoCodec,
        audioCodec: AudioCodec,
        audioManifest: AudioManifest,
        liveCode: String,
        applicationInfo: ApplicationInfo,
        enabled: Boolean,
    ) {
        socket?.sendJoinLive(
            userId,
            parentUserId,
            password,
            id,
            inputVideoCodec,
            inputVideoManifest,
            outputVideoCodec,
            audioCodec,
            audioManifest,
            liveCode,
            applicationInfo,
            enabled
        )
    }

    // Detaches the current socket and keeps it as the backup, closing the older backup
    fun switchSocket() {
        // The listener is cleared first so the detached socket can no longer forward events to the
        // callback.
        socket?.setListener(null)
        // With no active socket the existing backup stays untouched.
        socket?.let {
            previousSocket?.close()
            previousSocket = it
        }
        socket = null
    }

    fun sendVideoFrame(outputs: ByteArray, startTimeMs: Long, presentationTimeUs: PresentationTimeUs) {
        socket?.sendVideo(outputs, startTimeMs, presentationTimeUs)
    }

    fun sendAudioFrame(outputs: ByteArray, startTimeMs: Long, presentationTimeUs: PresentationTimeUs) {
        socket?.sendAudio(outputs, startTimeMs, presentationTimeUs)
    }

    /**
     * Besides switchSocket, the only place that closes the backup socket.
     */
    fun releaseBackupSocket() {
        previousSocket?.close()
        previousSocket = null
    }

    /**
     * The listener is cleared before close so no events from the closing socket are forwarded; the
     * backup socket stays open for releaseBackupSocket.
     */
    open fun release() {
        pongMonitor.stop()
        muteHolder.stop()
        resumeHolder.stop()
        socket?.setListener(null)
        socket?.close()
        socket = null
    }

    fun connectSocket(
        uri: Uri,
        userAgentInterceptor: UserAgentInterceptor,
        cookieJar: CookieJar,
        videoCodec: VideoCodec,
        audioCodec: AudioCodec,
    ) {
        // Example: H264 with AAC builds TimestampedPayloadV2Frame and TimestampedPayloadFrame; any
        // other video codec gets TimedPayloadFrame and any other audio codec HandshakeFrame. The
        // gateway itself is passed as the listener.
        socket = SolrezaWebSocket(
            uri,
            userAgentInterceptor,
            cookieJar,
            if (videoCodec == VideoCodec.H264) TimestampedPayloadV2Frame() else TimedPayloadFrame(),
            if (audioCodec == AudioCodec.AAC) TimestampedPayloadFrame() else HandshakeFrame(),
            this
        )
    }

    /**
     * The supplier reads the socket each time the watcher calls it, so after switchSocket or
     * release it yields null.
     */
    fun stopStreaming() {
        muteHolder.start { socket }
    }
}
