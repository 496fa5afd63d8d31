/*
 * A HandlerThread that builds its handler once its looper is prepared. Other threads can block
 * until that handler exists, then post work to it either without waiting or while waiting for it
 * to finish. Subclasses supply the handler and a hook that runs after the looper loop exits.
 */
package com.ralsavik.base.infra.os

import android.os.Handler
import android.os.HandlerThread

abstract class AbstractHandlerThread<T : Handler>(name: String) : HandlerThread(name) {

    protected var handler: T? = null
        private set

    private var isReady = false
    private val startLock = java.lang.Object()

    abstract fun createHandler(): T

    /**
     * Runs on the new thread. The handler is assigned before isReady is set under the lock, so a
     * caller returning from waitUntilReady sees it.
     */
    override fun onLooperPrepared() {
        handler = createHandler()
        synchronized(startLock) {
            isReady = true
            startLock.notify()
        }
    }

    /**
     * super.run returns only after the looper quits, so onLooperReleased runs on this thread after
     * the loop ends.
     */
    override fun run() {
        super.run()
        onLooperReleased()
    }

    abstract fun onLooperReleased()

    /**
     * Silently drops func if the handler has not been created yet, so call waitUntilReady first.
     */
    fun runOnHandlerThread(func: () -> Unit) {
        handler?.post(HandlerTask(func))
    }

    /**
     * Blocks the caller until func has run on the handler thread, ignoring interruptions while it
     * waits.
     */
    fun runOnHandlerThreadSync(func: () -> Unit) {
        var done = false
        val lock = java.lang.Object()
        runOnHandlerThread {
            func()
            synchronized(lock) {
                done = true
                lock.notify()
            }
        }
        synchronized(lock) {
            while (!done) {
                try {
                    lock.wait()
                } catch (e: InterruptedException) {
                }
            }
        }
    }

    /**
     * Blocks until onLooperPrepared has created the handler, ignoring interruptions.
     */
    fun waitUntilReady() {
        synchronized(startLock) {
            while (!isReady) {
                try {
                    startLock.wait()
                } catch (e: InterruptedException) {
                }
            }
        }
    }
}
