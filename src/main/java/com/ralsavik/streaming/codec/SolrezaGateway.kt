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
import app.network.api.BitmapUtils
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
     * Only this socket receives events and carries sends.
     */
    private var socket: SolrezaWebSocket? = null
    /**
     * After switchSocket this socket stays open until releaseBackupSocket or the next switchSocket
     * closes it.
     */
    private var previousSocket: SolrezaWebSocket? = null
    private val pongMonitor = DisconnectTimer { callback.onPongTimeout() }
    private val muteHolder = WebSocketKeepAlive()
    private val resumeHolder = SocketWatcher()

    interface SolrezaGatewayCallback {
        fun onConnected()
        fun onDisconnected()
        fun onError(reason: SolrezaStatus? = null)
        fun onUserJoined(userId: String)
        fun onLiveEnd()
        fun onUserLeft(userId: String)
        fun onUserRemoved(index: Int)
        fun onMembersStarted(members: List<SolrezaMember>)
        fun onMembersResumed(members: List<SolrezaMember>)
        fun onMemberChanged(member: SolrezaMember)
        fun onViewerCountChanged(count: Int)
        fun onStatusError(status: SolrezaStatusType)
        fun onVideoFrame(data: ByteArray, index: Int)
        fun onAudioReceived(payload: ByteArray)
        fun onAudioFrame(data: ByteArray, index: Int)
        fun onSizeChanged(width: Int, height: Int)
        fun onTimeUpdate(time: Long)
        fun onMessage(message: String)
        fun onCropChanged(x: Float, y: Float, width: Float, height: Float)
        fun onSizeChanged2(width: Int, height: Int)
        fun onStopped()
        fun onNotice(message: String)
        fun onPongTimeout()
    }

    override fun onConnected() = callback.onConnected()

    override fun onDisconnected() {}

    override fun onHtml5Error(code: Html5ErrorCode?) {}

    /**
     * A close code of 0 is reported as a disconnect, and any other code as a stop.
     */
    override fun onSocketClosed(code: Int) {
        if (code == 0) {
            callback.onDisconnected()
        } else {
            callback.onStopped()
        }
    }

    override fun onError(reason: SolrezaStatus) = callback.onError(reason)

    /**
     * Socket-level failures carry no SolrezaStatus, so the callback gets null.
     */
    override fun onSocketError(error: Throwable?) = callback.onError(null)

    override fun onStatusUpdated(status: SolrezaStatusType) = callback.onStatusError(status)

    override fun onUserUpdated(member: SolrezaMember) {
        callback.onMemberChanged(member)
        // Pings after each member update, and does nothing without a socket.
        socket?.ping()
    }

    override fun onUserJoined(userId: String) = callback.onUserJoined(userId)

    override fun onUserLeft(userId: String) = callback.onUserLeft(userId)

    override fun onUserRemoved(index: Int) = callback.onUserRemoved(index)

    override fun onResumed(members: List<SolrezaMember>) {
        callback.onMembersResumed(members)
        // The socket is passed as a lambda, so it is read when invoked rather than captured now,
        // and can be null after switchSocket.
        resumeHolder.start { socket }
        socket?.ping()
    }

    override fun onStarted(members: List<SolrezaMember>) {
        callback.onMembersStarted(members)
        resumeHolder.start { socket }
    }

    override fun onVideoReceived(index: Int, payload: ByteArray) =
        callback.onAudioFrame(payload, index)

    override fun onAudioReceived(payload: ByteArray) = callback.onAudioReceived(payload)

    override fun onBinaryReceived(index: Int, payload: ByteArray) =
        callback.onVideoFrame(payload, index)

    override fun onPosition(x: Int, y: Int) {}

    override fun onCropChanged(x: Float, y: Float, width: Float, height: Float) =
        callback.onCropChanged(x, y, width, height)

    override fun onLiveEnd() = callback.onLiveEnd()

    override fun onSizeChanged(width: Int, height: Int) = callback.onSizeChanged(width, height)

    override fun onSizeChanged2(width: Int, height: Int) = callback.onSizeChanged2(width, height)

    override fun onTime(time: Long) = callback.onTimeUpdate(time)

    override fun onMessage(message: String) = callback.onMessage(message)

    override fun onCountChanged2(count: Int) {
        // The count is ignored here. Each of these updates only calls startTimer on the pong
        // monitor.
        pongMonitor.startTimer()
    }

    override fun onViewerCountChanged(count: Int) = callback.onViewerCountChanged(count)

    override fun onCommentReceived(userId: String, priority: Int) {}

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
        // Sends requestLive. resume sends startLive with the same arguments. Both do nothing
        // without a socket.
        socket?.requestLive(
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

    fun stopLive() {
        socket?.stopLive()
    }

    protected fun sendUserRequest(userId: String) {
        socket?.acceptUser(userId)
    }

    protected fun sendDecline(userId: String, declineType: SolrezaDeclineType) {
        socket?.declineUser(userId, declineType)
    }

    protected fun sendRemoval(userId: String) {
        socket?.kickOutUser(userId)
    }

    fun sendMessage(message: String) {
        socket?.sendMessage(message)
    }

    fun setFrontCamera(front: Boolean) {
        // The socket receives the facing as the literal string "front" or "rear".
        socket?.facing(if (front) "front" else "rear")
    }

    fun setMuted() {
        socket?.setMute(true, false)
    }

    fun setUnmuted() {
        socket?.setMute(false, false)
    }

    fun sendBitmap(bitmap: Bitmap, width: Long, presentationTimeUs: PresentationTimeUs) {
        // JPEG at quality 80. The compression runs even with no socket connected, and then its
        // result is discarded.
        val payload =
            BitmapUtils.compressToStream(bitmap, 80, Bitmap.CompressFormat.JPEG, false).toByteArray()
        socket?.sendAudioChunk(payload, width, presentationTimeUs)
    }

    fun clearTelop() = muteHolder.reset()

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
        socket?.startLive(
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
        // The listener is cleared first, so the detached socket no longer reports events here
        // while it is kept as the backup.
        socket?.setListener(null)
        socket?.let {
            // The old backup is closed only when there is a current socket to replace it.
            // Otherwise the existing backup is kept.
            previousSocket?.close()
            previousSocket = it
        }
        socket = null
    }

    fun sendVideoFrame(outputs: ByteArray, size: Long, presentationTimeUs: PresentationTimeUs) {
        socket?.sendVideoChunk(outputs, size, presentationTimeUs)
    }

    fun sendAudioFrame(outputs: ByteArray, size: Long, presentationTimeUs: PresentationTimeUs) {
        socket?.sendMedia(outputs, size, presentationTimeUs)
    }

    fun releaseBackupSocket() {
        previousSocket?.close()
        previousSocket = null
    }

    open fun release() {
        // previousSocket is not closed here, so releaseBackupSocket has to be called separately.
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
        // H264 video uses TimestampedPayloadV2Frame and any other video codec uses
        // TimedPayloadFrame. AAC audio uses TimestampedPayloadFrame and any other audio codec uses
        // HandshakeFrame.
        socket = SolrezaWebSocket(
            uri,
            userAgentInterceptor,
            cookieJar,
            if (videoCodec == VideoCodec.H264) TimestampedPayloadV2Frame() else TimedPayloadFrame(),
            if (audioCodec == AudioCodec.AAC) TimestampedPayloadFrame() else HandshakeFrame(),
            this
        )
    }

    fun mute() {
        // Like resumeHolder, muteHolder reads the socket through a lambda at use time.
        muteHolder.start { socket }
    }
}
