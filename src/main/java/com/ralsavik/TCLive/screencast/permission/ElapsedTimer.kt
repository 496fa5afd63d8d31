/*
 * Counts seconds on an RxJava interval, reporting 0 immediately after start() and then once per
 * second, until stop() disposes the subscription.
 */
package com.ralsavik.TCLive.screencast.permission

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class ElapsedTimer(private val onChanged: ((seconds: Int) -> Unit)) {

    private lateinit var disposable: Disposable
    var elapsedSeconds: Int = 0
        private set

    fun start() {
        disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
            .subscribe {
                elapsedSeconds = it.toInt()
                onChanged(elapsedSeconds)
            }
    }

    /**
     * start() must run before stop(), since the lateinit disposable is unset until then.
     */
    fun stop() {
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }

}
