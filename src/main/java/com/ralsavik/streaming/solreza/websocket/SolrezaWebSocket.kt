/*
 * Connects to one WebSocket URL when constructed, using its own OkHttp client, and acts as that
 * socket's listener, turning incoming traffic into SolrezaEventListener callbacks. Each text frame
 * is offered to three decoders in turn (solreza JSON, HTML5 JSON, HTML5 error JSON), and each one
 * that yields a result dispatches on its own, so one frame can trigger several callbacks. Binary
 * frames go through parseBinary and are routed by message class to media, echoback and pong
 * callbacks. The volatile isClosed flag, set by close() or by a solreza Close message, makes later
 * message and failure callbacks return early.
 */
package com.ralsavik.streaming.solreza.websocket

import android.net.Uri
import e.b.d.f.item.Item
import app.network.interceptor.UserAgentInterceptor
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.ralsavik.streaming.codec.core.PresentationTimeUs
import com.ralsavik.streaming.solreza.exception.SolrezaStatus
import com.ralsavik.streaming.solreza.exception.SolrezaStatusType
import com.ralsavik.streaming.solreza.websocket.message.`in`.SolrezaAcceptRequest
import com.ralsavik.streaming.solreza.websocket.message.`in`.SolrezaAudioReceiveInMessage
import com.ralsavik.streaming.solreza.websocket.message.`in`.SolrezaClose
import com.ralsavik.streaming.solreza.websocket.message.`in`.SolrezaError
import com.ralsavik.streaming.solreza.websocket.message.`in`.SolrezaIOBound
import com.ralsavik.streaming.solreza.websocket.message.`in`.SolrezaImageInMessage
import com.ralsavik.streaming.solreza.websocket.message.`in`.SolrezaInMessageType
import com.ralsavik.streaming.solreza.websocket.message.`in`.SolrezaInMessageTypeAdapter
import com.ralsavik.streaming.solreza.websocket.message.`in`.SolrezaMemberDisconnect
import com.ralsavik.streaming.solreza.websocket.message.`in`.SolrezaMemberVideoStart
import com.ralsavik.streaming.solreza.websocket.message.`in`.SolrezaNewMemberJoin
import com.ralsavik.streaming.solreza.websocket.message.`in`.SolrezaOpusInMessage
import com.ralsavik.streaming.solreza.websocket.message.`in`.SolrezaPongInMessage
import com.ralsavik.streaming.solreza.websocket.message.`in`.SolrezaResume
import com.ralsavik.streaming.solreza.websocket.message.`in`.SolrezaStart
import com.ralsavik.streaming.solreza.websocket.message.`in`.SolrezaVP8InMessage
import com.ralsavik.streaming.solreza.websocket.message.`in`.SolrezaVideoReceiveInMessage
import com.ralsavik.streaming.solreza.websocket.protocol.SolrezaMessage
import com.ralsavik.streaming.solreza.websocket.model.FrameEncoder
import com.ralsavik.streaming.solreza.websocket.model.RawPayloadFrame
import com.ralsavik.streaming.solreza.websocket.model.TimestampOnlyFrame
import com.ralsavik.streaming.html5.websocket.Html5Session
import com.ralsavik.streaming.html5.websocket.message.Html5ErrorMessage
import com.ralsavik.streaming.html5.websocket.message.Html5Message
import com.ralsavik.streaming.html5.websocket.message.`in`.Html5AdminMessage
import com.ralsavik.streaming.html5.websocket.message.`in`.Html5CommentCount
import com.ralsavik.streaming.html5.websocket.message.`in`.Html5CommentEdit
import com.ralsavik.streaming.html5.websocket.message.`in`.Html5Connect
import com.ralsavik.streaming.html5.websocket.message.`in`.Html5ContinueCount
import com.ralsavik.streaming.html5.websocket.message.`in`.Html5Delay
import com.ralsavik.streaming.html5.websocket.message.`in`.Html5InErrorMessageTypeAdapter
import com.ralsavik.streaming.html5.websocket.message.`in`.Html5InMessageTypeAdapter
import com.ralsavik.streaming.html5.websocket.message.`in`.Html5NewItem
import com.ralsavik.streaming.html5.websocket.message.`in`.Html5NewTelop
import com.ralsavik.streaming.html5.websocket.message.`in`.Html5Timeup
import com.ralsavik.streaming.html5.websocket.message.`in`.Html5ViewerCount
import timber.log.Timber
import okhttp3.CookieJar
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import java.io.EOFException
import java.util.concurrent.TimeUnit

/**
 * Listens on a single WebSocket that carries solreza JSON, HTML5 JSON and binary media frames, and
 * passes each decoded message to the listener.
 */
class SolrezaWebSocket(
        uri: Uri,
        interceptor: UserAgentInterceptor,
        cookieJar: CookieJar,
        private val videoChunk: FrameEncoder,
        private val audioChunk: FrameEncoder,
        private var listener: SolrezaEventListener?
) : WebSocketListener(), SolrezaSocketSender, SolrezaBinaryChannel, Html5Session {

    /**
     * Returns the audio encoder passed to the constructor, so the instance the caller built is the
     * one the channel uses.
     */
    override val audioEncoder: FrameEncoder
        get() = this.audioChunk

    /**
     * Returns the video encoder passed to the constructor, in the same way as audioEncoder.
     */
    override val videoEncoder: FrameEncoder
        get() = this.videoChunk

    /**
     * Created once per socket, unlike the two constructor-supplied encoders.
     */
    override val secondaryVideoEncoder: RawPayloadFrame = RawPayloadFrame()

    /**
     * Created once per socket; sendTimestamp is the only member here that sends an end-of-stream
     * marker, and it forwards to sendEndOfStream.
     */
    override val flushEncoder: TimestampOnlyFrame = TimestampOnlyFrame()

    /**
     * Gson chooses an adapter by the requested type, so decoding as SolrezaMessage, Html5Message
     * or Html5ErrorMessage each uses its own adapter.
     */
    override val gson: Gson = GsonBuilder()
            .registerTypeAdapter(SolrezaMessage::class.java, SolrezaInMessageTypeAdapter())
            .registerTypeAdapter(Html5Message::class.java, Html5InMessageTypeAdapter())
            .registerTypeAdapter(Html5ErrorMessage::class.java, Html5InErrorMessageTypeAdapter())
            .create()

    /**
     * Written by close() on the caller's thread and by the Close handler on OkHttp's reader
     * thread, and read at the start of each callback, so it is volatile to make the write visible
     * across threads.
     */
    @Volatile
    private var isClosed: Boolean = false

    /**
     * Declared after gson, isClosed and the encoders because Kotlin initialises properties in
     * declaration order, and callbacks can begin on another thread as soon as newWebSocket runs.
     */
    override val webSocket: WebSocket = OkHttpClient.Builder().apply {
        // A value of zero turns off OkHttp's read timeout, so a long quiet gap between server
        // frames does not fail the socket.
        readTimeout(0L, TimeUnit.MILLISECONDS)
        // A frame that cannot be written within 60 seconds fails the socket, which reaches
        // onFailure.
        writeTimeout(60000L, TimeUnit.MILLISECONDS)
        cookieJar(cookieJar)
        addInterceptor(interceptor)
    }.build().run {
        val request = Request.Builder().url(uri.toString()).build()
        // Passing this object as the listener routes every socket event to the overrides below.
        val webSocket: WebSocket = newWebSocket(request, this@SolrezaWebSocket)
        val connectionService = dispatcher().executorService()
        // Shutdown is requested only after the connect call has been handed to the dispatcher, so
        // that call can still run; the executor just accepts no new work.
        connectionService.shutdown()
        return@run webSocket
    }

    /**
     * Only reports that the handshake succeeded; the response is logged and not passed on.
     */
    override fun onOpen(webSocket: WebSocket, response: Response?) {
        Timber.d("WebSocket onOpen $response")
        this.listener?.onOpened()
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        Timber.e(t, "WebSocket onFailure")
        // Failures that follow close() or a server Close message are logged but not reported, so a
        // deliberate shutdown does not surface as an error.
        if (this.isClosed) return

        // An EOFException, meaning the stream ended while reading, is reported as Status504; any
        // other throwable is wrapped in WebSocketFailure.
        if (t is EOFException) {
            this.listener?.onError(SolrezaStatus.Status504)
        } else {
            this.listener?.onError(SolrezaStatus.WebSocketFailure(t))
        }
    }

    /**
     * Only logs; the listener is not told here, so the end of a session reaches it through
     * onFailure, a Close message or the caller's own close().
     */
    override fun onClosed(webSocket: WebSocket, i: Int, reason: String) {
        Timber.d("WebSocket onClosed $i $reason")
    }

    /**
     * Only logs the peer's close code and reason; no reply or state change happens here.
     */
    override fun onClosing(webSocket: WebSocket, i: Int, reason: String) {
        Timber.d("WebSocket onClosing $i $reason")
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        // Every later step depends on this check, including the HTML5 parsing; a Close message
        // handled below does not stop the HTML5 decoders for that same frame.
        if (this.isClosed) return
        Timber.d("WebSocket onMessage Text $text")

        // WS(solreza) の処理
        parseSolrezaText(text)?.let { message ->
            val type = SolrezaInMessageType.fromType(message.type)
            // Dispatch needs both the resolved type and the concrete data class to match; a frame
            // whose data does not fit its type matches no branch and is dropped.
            val data = message.data

            // There is no else branch, so solreza types not listed here are ignored without any
            // callback.
            when {
                type == SolrezaInMessageType.AcceptRequest
                        && data is SolrezaAcceptRequest ->
                    this.listener?.onJoinRequest(data.user.toProfile())

                type == SolrezaInMessageType.NewMemberJoin
                        && data is SolrezaNewMemberJoin ->
                    this.listener?.onMemberJoined(data.member.toParticipant())

                // The only branch that checks the type alone, because the decline callback takes
                // no data.
                type == SolrezaInMessageType.AcceptRequestDecline ->
                    this.listener?.onRequestDeclined()

                // Error codes that SolrezaStatusType.fromCode does not recognise give null and are
                // dropped.
                type == SolrezaInMessageType.Error
                        && data is SolrezaError ->
                    SolrezaStatusType.fromCode(data.code)?.let { this.listener?.onStatusUpdated(it) }

                type == SolrezaInMessageType.Start
                        && data is SolrezaStart ->
                    this.listener?.onMembersStarted(data.members.map { it.toParticipant() })

                type == SolrezaInMessageType.Resume
                        && data is SolrezaResume ->
                    this.listener?.onMembersResumed(data.members.map { it.toParticipant() })

                type == SolrezaInMessageType.MemberDisconnect
                        && data is SolrezaMemberDisconnect ->
                    this.listener?.onMemberDisconnected(data.userId)

                type == SolrezaInMessageType.Close
                        && data is SolrezaClose -> {
                    // Set before the callback so that anything the listener does in response, and
                    // every frame after this one, sees the socket as closed.
                    isClosed = true
                    // The code is mapped through SolrezaStatus.findByCode, which differs from the
                    // Error branch above that uses SolrezaStatusType.fromCode.
                    this.listener?.onError(SolrezaStatus.findByCode(data.code))
                }

                type == SolrezaInMessageType.MemberVideoStart
                        && data is SolrezaMemberVideoStart ->
                    this.listener?.onMemberVideoStart(data.userId, data.srcId)

                // Argument order is input audio, input video, output video, output audio; output
                // video comes before output audio, so check the listener's parameter order when
                // changing this call.
                type == SolrezaInMessageType.IOBound
                        && data is SolrezaIOBound ->
                    this.listener?.onIOBitRate(
                            data.inputBitRate.audioBitRate,
                            data.inputBitRate.videoBitRate,
                            data.outputBitRate.videoBitRate,
                            data.outputBitRate.audioBitRate
                    )
            }
        }

        // WS(HTML5) の処理
        parseMessage(text)?.data?.let { data ->
            when (data) {
                is Html5Connect -> this.listener?.onLiveStarted(data.id)
                is Html5ViewerCount -> this.listener?.onViewerCountUpdated(data.current, data.total)
                is Html5NewTelop -> this.listener?.onTelop(data.telop)
                is Html5CommentCount -> this.listener?.onCommentCount(data.count)
                is Html5NewItem -> this.listener?.onItem(
                        Item(data.id,
                                data.image,
                                data.message,
                                data.userImage,
                                data.userScreenName,
                                data.itemId,
                                data.itemType,
                                data.itemPower,
                                data.command,
                                data.userId,
                                data.userSocialId,
                                data.userName,
                                data.itemName,
                                data.minDuration,
                                data.showItem)
                )
                is Html5AdminMessage -> this.listener?.onAdminMessage(data.message)
                is Html5CommentEdit -> this.listener?.onCommentEdited(data.userId)
                is Html5ContinueCount -> this.listener?.onLiveContinued()
                is Html5Timeup -> this.listener?.onTimeup(data.time)
                is Html5Delay -> this.listener?.onDelay(data.time)
            }
        }

        // WS(HTML5) error の処理
        parseErrorMessage(text)?.errorCode?.let { this.listener?.onError(it) }
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        // Binary frames are dropped after close in the same way as text frames.
        if (this.isClosed) return

        // A null from parseBinary skips the frame, and message classes not listed below match no
        // branch and are ignored.
        parseBinary(bytes)?.let { message ->
            when (message) {
                is SolrezaVP8InMessage -> this.listener?.onVp8Received(message.presentationTimeMillis, message.payload)
                is SolrezaOpusInMessage -> this.listener?.onOpusReceived(message.presentationTimeMillis, message.payload)
                is SolrezaImageInMessage -> this.listener?.onImageReceived(message.payload)
                is SolrezaVideoReceiveInMessage -> this.listener?.onVideoEchoback(message.frameCount, message.presentationTimeMillis)
                is SolrezaAudioReceiveInMessage -> this.listener?.onAudioEchoback(message.presentationTimeMillis)
                is SolrezaPongInMessage -> this.listener?.onPong(message.presentationTimeMillis)
            }
        }
    }

    /**
     * Forwards both arguments unchanged to sendEndOfStream, so a timestamp send and an
     * end-of-stream send are the same frame here.
     */
    override fun sendTimestamp(timestamp: Long, presentationTimeUs: PresentationTimeUs) =
            sendEndOfStream(timestamp, presentationTimeUs)

    /**
     * Replacing the listener redirects later callbacks; passing null turns every callback into a
     * no-op through the safe calls while the socket stays open.
     */
    fun setListener(listener: SolrezaEventListener?) {
        this.listener = listener
    }

    // Marks the socket as closed so that later callbacks are ignored, then closes it normally.
    override fun close() {
        // Set before close so that the onFailure or message callbacks that closing can trigger
        // return early.
        isClosed = true
        // Code 1000 is the normal-closure status in RFC 6455, and the null argument means no close
        // reason is sent.
        webSocket.close(1000, null)
    }

}
