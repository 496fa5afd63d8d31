/*
 * Connects to a streaming websocket server and acts as the bridge between that socket and a single
 * Callback. connect resolves the server uri off the caller's thread, builds an Html5WebSocket with
 * this gateway as its event listener, and stores it once the lookup succeeds. Socket events arrive
 * through the listener overrides and are forwarded to the callback, mostly one to one. The send
 * methods and the keep-alive timer read the current socket, so they do nothing before the lookup
 * completes or after disconnect clears it.
 */
package com.ralsavik.streaming.html5

import android.graphics.Bitmap
import android.net.Uri
import app.network.interceptor.UserAgentInterceptor
import e.b.d.f.item.Item
import app.network.api.compressToStream
import com.ralsavik.streaming.codec.core.PresentationTimeUs
import com.ralsavik.streaming.html5.api.Html5StreamServerProvider
import com.ralsavik.streaming.html5.api.StreamType
import com.ralsavik.streaming.html5.websocket.Html5EventListener
import com.ralsavik.streaming.html5.websocket.Html5WebSocket
import com.ralsavik.streaming.html5.websocket.message.AacFrameEncoder
import com.ralsavik.streaming.html5.websocket.message.Html5ErrorCode
import logging.core.Logger
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import okhttp3.CookieJar

class Html5Gateway(private val callback: Callback) : Html5EventListener {

    /**
     * Null until the server lookup succeeds and again after disconnect, and every send method
     * silently drops its data while it is null.
     */
    private var webSocket: Html5WebSocket? = null
    private val keepAlive: WebSocketKeepAlive = WebSocketKeepAlive()
    /**
     * Holds the pending server lookup so that disconnect can dispose it, which stops a late result
     * from being assigned after the gateway was torn down.
     */
    private var disposable: Disposable? = null

    fun connect(
        cookieJar: CookieJar,
        userAgentInterceptor: UserAgentInterceptor,
        liveId: Long?,
        liveCode: String?,
        audioOnly: Boolean,
        sampleRate: Int,
        channelCount: Int,
        isSuper: Boolean
    ) {
        // Looks up the websocket server, then opens a socket on the returned uri
        disposable = Html5StreamServerProvider(StreamType.Default)
            .getWebSocketUri(liveId, liveCode, audioOnly, isSuper)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .doOnSuccess(UriLogger)
            .map { createWebSocket(it, cookieJar, userAgentInterceptor, sampleRate, channelCount) }
            .subscribe({
                // There is no observeOn, so this assignment runs on the io scheduler thread rather
                // than the thread that called connect.
                webSocket = it
            }, {
                Logger.e(it, "failed to get websocket server.")
                // Clears any partial state before the failure is reported, and onError gets no
                // code, as it also does when the socket reports a Throwable.
                disconnect()
                callback.onError()
            })
    }

    /**
     * Cancels the lookup first so that no new socket can appear, then stops the keep-alive timer
     * before the socket is closed and cleared.
     */
    fun disconnect() {
        disposable?.dispose()
        disposable = null
        keepAlive.stop()
        webSocket?.close()
        webSocket = null
    }

    fun clearFrame() {
        webSocket?.sendClearFrame()
    }

    interface Callback {
        fun onTimeUpSoon()

        fun onSocketOpened()

        fun on30mElapsed()

        fun onLiveContinued()

        fun onDelay(time: Int)

        fun onMessage(message: String)

        fun onItem(item: Item)

        fun onTelop(telop: String)

        fun onCommentCountUpdated()

        fun onFrameEchoback(ackedFrameCount: Int, presentationTimeMs: Int)

        fun onLiveStarted(timestamp: Long)

        fun onCommentEditing(userId: String)

        fun onViewerCountUpdated(current: Int, total: Int)

        fun onError(code: Html5ErrorCode? = null)
    }

    /**
     * Used by doOnSuccess to log each resolved uri before the socket is built from it.
     */
    private object UriLogger : Consumer<Uri> {
        override fun accept(uri: Uri) {
            Logger.log("websocket server uri is $uri")
        }
    }

    override fun onAdminMessage(message: String) = callback.onMessage(message)

    override fun onTelop(telop: String) = callback.onTelop(telop)

    override fun onCommentEdited(userId: String) = callback.onCommentEditing(userId)

    override fun onItem(item: Item) = callback.onItem(item)

    override fun onOpened() = callback.onSocketOpened()

    override fun onLiveContinued() = callback.onLiveContinued()

    /**
     * The count itself is dropped, and the callback only learns that an update happened.
     */
    override fun onCommentCount(count: Int) = callback.onCommentCountUpdated()

    override fun onDelay(time: Int) = callback.onDelay(time)

    /**
     * The movieId is passed unchanged as the callback's timestamp argument.
     */
    override fun onLiveStarted(movieId: Long) = callback.onLiveStarted(movieId)

    override fun onPosition(frameCount: Int, presentationTime: Int) = callback.onFrameEchoback(frameCount, presentationTime)

    /**
     * Only a value of exactly 0 means time is nearly up, and any other value, such as 30 or -1, is
     * reported as on30mElapsed.
     */
    override fun onTimeup(time: Int) {
        if (time == 0) callback.onTimeUpSoon()
        else callback.on30mElapsed()
    }

    override fun onViewerCountUpdated(current: Int, total: Int) = callback.onViewerCountUpdated(current, total)

    /**
     * The Throwable is not passed on, so the callback receives onError with a null code.
     */
    override fun onError(e: Throwable?) = callback.onError()

    override fun onError(code: Html5ErrorCode?) = callback.onError(code)

    fun sendPoll(message: String) {
        webSocket?.sendPoll(message)
    }

    fun sendHashTag(hashTag: String) {
        webSocket?.sendHashTag(hashTag)
    }

    fun sendTelop(telop: String) {
        webSocket?.sendTelop(telop)
    }

    fun sendFrame(frame: String) {
        webSocket?.sendFrame(frame)
    }

    fun sendCategory(categoryId: String) {
        webSocket?.sendCategory(categoryId)
    }

    /**
     * The bitmap is compressed to a JPEG at quality 80 even when there is no socket, and in that
     * case the bytes are simply discarded.
     */
    fun sendThumbnail(bitmap: Bitmap) {
        bitmap.compressToStream(80, Bitmap.CompressFormat.JPEG, false)
            .toByteArray()
            .let { webSocket?.sendImage(it) }
    }

    /**
     * Passes a lambda instead of the socket itself, so each tick reads whatever socket is current,
     * including one assigned after keep-alive started.
     */
    fun startKeepAlive() {
        keepAlive.start { webSocket }
    }

    /**
     * Only the timer stops here, and the socket stays open.
     */
    fun stopKeepAlive() {
        keepAlive.reset()
    }

    fun sendVideoChunk(outputs: ByteArray, timestamp: Long, presentationTimeUs: PresentationTimeUs) {
        webSocket?.sendVideoChunk(outputs, timestamp, presentationTimeUs)
    }

    fun sendAudioChunk(outputs: ByteArray, timestamp: Long, presentationTimeUs: PresentationTimeUs) {
        webSocket?.sendAudioChunk(outputs, timestamp, presentationTimeUs)
    }
    
    /**
     * Registers this gateway as the socket's listener, which is how the overrides above receive
     * events, and sizes the AAC encoder from the sampleRate and channelCount given to connect.
     */
    private fun createWebSocket(
        uri: Uri,
        cookieJar: CookieJar,
        userAgentInterceptor: UserAgentInterceptor,
        sampleRate: Int,
        channelCount: Int
    ): Html5WebSocket = Html5WebSocket(
        uri,
        cookieJar,
        userAgentInterceptor,
        this,
        AacFrameEncoder(sampleRate, channelCount)
    )
}
