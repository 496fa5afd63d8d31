/*
 * Runs a repeating timer that asks the current session to send a mute message every 3000 ms until
 * it is stopped.
 */
package com.ralsavik.streaming.html5

import com.ralsavik.streaming.html5.websocket.Html5Session
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

internal class WebSocketKeepAlive {
    private var keepAliveDisposable: Disposable? = null

    fun start(webSocket: () -> Html5Session?) {
        // Stopping first keeps a repeated start from leaving two timers running.
        stop()
        // The first tick fires immediately, and by default Observable.interval runs on RxJava's
        // computation scheduler.
        keepAliveDisposable = Observable.interval(0L, 3000L, TimeUnit.MILLISECONDS)
            .subscribe(KeepAliveTask(webSocket))
    }

    fun stop() {
        keepAliveDisposable?.takeUnless { it.isDisposed }?.dispose()
        keepAliveDisposable = null
    }

    fun reset() = stop()

    private class KeepAliveTask(private val webSocket: () -> Html5Session?) : Consumer<Long> {
        override fun accept(t: Long) {
            // The supplier is called on every tick, and a null session skips that tick without
            // stopping the timer.
            webSocket()?.sendMute()
        }
    }
}
