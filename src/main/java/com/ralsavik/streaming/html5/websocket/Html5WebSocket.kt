/*
 * Opens a WebSocket to the given URI at construction and turns everything the server sends into
 * Html5EventListener callbacks. Text frames go through gson, whose registered adapters produce
 * typed event and error objects, and binary frames are read as position acknowledgements. Outgoing
 * audio and video chunks are sent through the WebSocketHolder defaults using the encoders held
 * here. close() marks the session closed before it requests a normal close, which lets onFailure
 * drop the end-of-stream error that follows.
 */
package com.ralsavik.streaming.html5.websocket

import timber.log.Timber
import android.net.Uri
import e.b.d.f.item.Item
import app.network.interceptor.UserAgentInterceptor
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.ralsavik.streaming.html5.websocket.message.FrameEncoder
import com.ralsavik.streaming.html5.websocket.message.Html5ErrorMessage
import com.ralsavik.streaming.html5.websocket.message.Html5Message
import com.ralsavik.streaming.html5.websocket.message.RawFrameEncoder
import com.ralsavik.streaming.html5.websocket.message.`in`.Html5AdminMessage
import com.ralsavik.streaming.html5.websocket.message.`in`.Html5CommentCount
import com.ralsavik.streaming.html5.websocket.message.`in`.Html5CommentEdit
import com.ralsavik.streaming.html5.websocket.message.`in`.Html5Connect
import com.ralsavik.streaming.html5.websocket.message.`in`.Html5ContinueCount
import com.ralsavik.streaming.html5.websocket.message.`in`.Html5Delay
import com.ralsavik.streaming.html5.websocket.message.`in`.Html5InErrorMessageTypeAdapter
import com.ralsavik.streaming.html5.websocket.message.`in`.Html5InMessageTypeAdapter
import com.ralsavik.streaming.html5.websocket.message.`in`.Html5InReboundFrameMessage
import com.ralsavik.streaming.html5.websocket.message.`in`.Html5NewItem
import com.ralsavik.streaming.html5.websocket.message.`in`.Html5NewTelop
import com.ralsavik.streaming.html5.websocket.message.`in`.Html5Timeup
import com.ralsavik.streaming.html5.websocket.message.`in`.Html5ViewerCount
import java.io.EOFException
import java.util.concurrent.TimeUnit
import okhttp3.CookieJar
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

/**
 * The instance passes itself to newWebSocket as the listener, so every OkHttp socket event arrives
 * at the overrides below.
 */
class Html5WebSocket(
    uri: Uri,
    cookieJar: CookieJar,
    userAgentInterceptor: UserAgentInterceptor,
    private val callback: Html5EventListener,
    override val audioChunk: FrameEncoder // 音声チャンクエンコーダー
) : WebSocketListener(), Html5Session, WebSocketHolder {

    // WebSocketの接続, 生成
    override val webSocket: WebSocket = {
        val okHttpClient = OkHttpClient.Builder()
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .writeTimeout(60000, TimeUnit.MILLISECONDS)
            .cookieJar(cookieJar)
            .addInterceptor(userAgentInterceptor)
            .build()
        okHttpClient.newWebSocket(
            Request.Builder().url(uri.toString()).build(),
            this
        ).apply {
            // The client above has no read timeout (0), so long silences do not fail the socket,
            // and writes time out after 60 seconds. Shutting down the dispatcher's executor lets
            // the already-enqueued connection keep running but accepts no new tasks, so the
            // client's threads can end once the socket does.
            okHttpClient.dispatcher().executorService().shutdown()
        }
    }()

    // 映像チャンクエンコーダー 初期化の遅延
    override val videoChunk: FrameEncoder by lazy { RawFrameEncoder() }

    /**
     * Written by close() on the caller's thread and read in onFailure on OkHttp's thread; volatile
     * makes that write visible across threads.
     */
    @Volatile
    private var closed = false
    /**
     * The adapters let Gson build the concrete event and error subtypes behind the abstract
     * Html5Message and Html5ErrorMessage types.
     */
    override val gson: Gson = GsonBuilder()
        .registerTypeAdapter(Html5Message::class.java, Html5InMessageTypeAdapter())
        .registerTypeAdapter(Html5ErrorMessage::class.java, Html5InErrorMessageTypeAdapter())
        .create()

    /**
     * Only logs; no listener callback is made on closure.
     */
    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        Timber.d("WebSocket onClosed $code $reason")
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String?) {
        Timber.d("WebSocket onClosing $code $reason")
    }

    /**
     * An EOFException after close() is the expected end of the stream and is dropped; any other
     * failure, including an EOF while still open, goes to the listener.
     */
    override fun onFailure(webSocket: WebSocket, t: Throwable?, response: Response?) {
        Timber.e(t, "WebSocket onFailure")
        // WebSocket 終了済 && EOFException の場合スルー
        if (t is EOFException && closed) {
        } else {
            callback.onError(t)
        }
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        // RawHtml5
        Timber.d("WebSocket onMessage Text $text")
        // A null result, or a null data field, means the text held no recognised event and that
        // step is skipped.
        val jsonObject = parseMessage(text)
        jsonObject?.data?.let {
            // Types not listed here are ignored. The Item arguments are positional, so they must
            // follow the order of Item's constructor.
            when (it) {
                is Html5Connect -> callback.onLiveStarted(it.id)
                is Html5ViewerCount -> callback.onViewerCountUpdated(it.current, it.total)
                is Html5NewTelop -> callback.onTelop(it.telop)
                is Html5CommentCount -> callback.onCommentCount(it.count)
                is Html5NewItem -> callback.onItem(
                    Item(
                        it.id, it.image, it.message, it.userImage,
                        it.userScreenName, it.itemId, it.itemType, it.itemPower,
                        it.command, it.userId, it.userSocialId,
                        it.userName, it.itemName, it.minDuration, it.showItem
                    )
                )
                is Html5AdminMessage -> callback.onAdminMessage(it.message)
                is Html5CommentEdit -> callback.onCommentEdited(it.userId)
                is Html5ContinueCount -> callback.onLiveContinued()
                is Html5Timeup -> callback.onTimeup(it.time)
                is Html5Delay -> callback.onDelay(it.time)
            }
        }
        // RawError
        val jsonErrorObject = parseErrorMessage(text)
        // The same text is parsed a second time as an error; a frame that yields both an event and
        // an error code fires both callbacks, event first.
        jsonErrorObject?.errorCode?.let { callback.onError(it) }
    }

    /**
     * Binary frames are acknowledgements of sent data; when parse returns null, the frame is
     * ignored.
     */
    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        // RawHtml5FrameOut
        Html5InReboundFrameMessage.parse(bytes)
            ?.let { callback.onPosition(it.frameCount, it.presentationTime) }
    }

    override fun onOpen(webSocket: WebSocket, response: Response?) {
        Timber.d("WebSocket onOpen $response")
        // Fires once the handshake has succeeded, after which sending chunks can start.
        callback.onOpened()
    }

    override fun close() {
        // Set before the close request, so the EOF that follows it is recognised as expected.
        closed = true
        // 1000 is the normal-closure code, sent with no reason; OkHttp then reports onClosing and
        // onClosed, which are only logged.
        webSocket.close(1000, null)
    }
}
