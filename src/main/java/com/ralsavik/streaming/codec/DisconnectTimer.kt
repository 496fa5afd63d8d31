package com.ralsavik.streaming.codec

import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Calls onTimeout when no startTimer call came for TIMEOUT_MS: each pong restarts the wait.
 */
internal class DisconnectTimer(private val onTimeout: () -> Unit) {
    private var timer: Disposable? = null

    fun startTimer() {
        stop()
        timer = Completable.timer(TIMEOUT_MS, TimeUnit.MILLISECONDS).subscribe { onTimeout() }
    }

    fun stop() {
        timer?.takeUnless { it.isDisposed }?.dispose()
        timer = null
    }

    companion object {
        private const val TIMEOUT_MS = 10000L
    }
}
