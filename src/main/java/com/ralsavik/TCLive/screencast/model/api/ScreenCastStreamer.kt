/*
 * Ties one encoder to one web socket for a live cast. Encoded buffers go out as binary frames and
 * requests go out as JSON text. Socket events and timer ticks are forwarded to a StreamerListener
 * along with this streamer. Construction already subscribes to the encoder and opens the socket.
 * startStreaming then starts encoding and the timer, and stopStreaming stops them and closes the
 * socket.
 */
package com.ralsavik.TCLive.screencast.model.api

import android.content.Context
import android.net.Uri
import com.ralsavik.TCLive.screencast.permission.ElapsedTimer
import com.ralsavik.TCLive.screencast.model.encoder.ScreenCastEncoder
import io.reactivex.disposables.Disposable
import okhttp3.CookieJar
import okhttp3.WebSocketListener
import java.nio.ByteBuffer

internal class ScreenCastStreamer(uri: Uri, cookieJar: CookieJar, context: Context, private val encoder: ScreenCastEncoder, private val listener: StreamerListener) : WebSocketListener() {
    /**
     * Subscribed at construction, so any buffer the encoder emits is sent as soon as it appears.
     */
    private val encodeDisposable: Disposable = encoder.output().subscribe { sendData(it) }
    private val webSocket: ScreenCastWebSocket = ScreenCastWebSocket(context, uri, cookieJar, object : ScreenCastWebSocket.SocketListener {
        override fun onSocketClosed() {
            listener.onClosed(this@ScreenCastStreamer)
        }

        override fun onMessage(response: ScreenCastResponse) {
            listener.onMessage(this@ScreenCastStreamer, response)
        }

        override fun onError(exception: Throwable) {
            listener.onFailure(this@ScreenCastStreamer, exception)
        }
    })
    private val elapsedTimer = ElapsedTimer { listener.onElapsedTime(it) }

    var isRunning: Boolean = false
        private set

    val elapsedTime: Int
        get() = elapsedTimer.elapsedSeconds

    /**
     * Muting both notifies the server and flags the encoder. unmute only clears the flag and sends
     * no message.
     */
    fun mute() {
        webSocket.send(Mute())
        encoder.micMuted = true
    }

    fun send(request: Envelopable<*>) {
        webSocket.send(request)
    }

    fun sendData(data: ByteBuffer) {
        webSocket.sendBytes(data)
    }

    fun startStreaming() {
        encoder.start()
        elapsedTimer.start()
        isRunning = true
    }

    fun stopStreaming() {
        // The guard makes repeated calls harmless. A streamer that was never started returns here
        // without disposing the encoder subscription or closing the socket.
        if (!isRunning) return
        elapsedTimer.stop()
        isRunning = false
        encoder.stop()

        if (!encodeDisposable.isDisposed) {
            encodeDisposable.dispose()
        }

        webSocket.close()
    }

    fun unmute() {
        encoder.micMuted = false
    }

    interface StreamerListener {
        fun onFailure(streamer: ScreenCastStreamer, exception: Throwable)

        fun onClosed(streamer: ScreenCastStreamer)

        fun onMessage(streamer: ScreenCastStreamer, message: ScreenCastResponse)

        fun onElapsedTime(time: Int)
    }
}
