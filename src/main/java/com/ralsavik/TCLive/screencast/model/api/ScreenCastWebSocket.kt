/*
 * Owns one OkHttp web socket, opened at construction. Outgoing Envelopable requests are serialized
 * to JSON text frames and buffers go out as binary frames. Incoming text is parsed through
 * ScreenCastTypeAdapter into ScreenCastResponse objects. The closed flag records that close() was
 * requested, so a later EOF failure is reported as a close rather than an error. Listener
 * callbacks run on OkHttp's socket thread.
 */
package com.ralsavik.TCLive.screencast.model.api

import timber.log.Timber
import android.content.Context
import android.net.Uri
import app.network.interceptor.UserAgentInterceptor
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.CookieJar
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString.Companion.toByteString
import java.io.EOFException
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit

internal class ScreenCastWebSocket(private val context: Context, private val uri: Uri, cookieJar: CookieJar, private val listener: SocketListener) : WebSocketListener() {
    private val socket: WebSocket
    private val gson: Gson
    private var closed = false

    init {

        // A read timeout of 0 disables it, so a quiet stream is never cut off, while writes fail
        // after 60 seconds.
        val okHttpClient = OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).writeTimeout(60000, TimeUnit.MILLISECONDS).cookieJar(cookieJar).addInterceptor(UserAgentInterceptor(context)).build()
        socket = okHttpClient.newWebSocket(Request.Builder().url(uri.toString()).build(), this)
        // Shutting down the executor stops new calls on this client, but the connect already
        // enqueued by newWebSocket still runs.
        okHttpClient.dispatcher().executorService().shutdown()

        val gsonBuilder = GsonBuilder()
        gsonBuilder.registerTypeAdapter(ScreenCastResponse::class.java, ScreenCastTypeAdapter())
        gson = gsonBuilder.create()
    }

    fun close() {
        if (!closed) {
            // 1000 is the normal-closure code. The flag below is set even on repeat calls.
            socket.close(1000, null)
        }
        closed = true
    }

    fun send(request: Envelopable<*>) {
        val json = request.toEnvelope().toJson(gson)
        socket.send(json)
        Timber.d("send json " + json)
    }

    fun sendBytes(data: ByteBuffer) {
        socket.send(data.toByteString())
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        Timber.d("WebSocket is opened.")
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        Timber.d("WebSocket is closing.")
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        Timber.d("WebSocket is closed.")
        listener.onSocketClosed()
    }

    override fun onFailure(webSocket: WebSocket, exception: Throwable, response: Response?) {
        Timber.e(exception, "WebSocket is failure.")
        // An EOF after close() was requested is treated as a normal close.
        if (exception is EOFException && closed) {
            listener.onSocketClosed()
        } else listener.onError(exception)
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        Timber.d("WebSocket is received the message. $text")

        // Unknown message types deserialize to null and are dropped without notifying the
        // listener.
        val response = gson.fromJson(text, ScreenCastResponse::class.java)
        if (response != null) listener.onMessage(response)
    }

    interface SocketListener {
        fun onSocketClosed()

        fun onError(exception: Throwable)

        fun onMessage(response: ScreenCastResponse)
    }
}
