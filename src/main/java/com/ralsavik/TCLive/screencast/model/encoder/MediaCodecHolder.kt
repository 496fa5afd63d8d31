/*
 * Keeps a MediaCodec on one dedicated handler thread. Creation runs there while the caller blocks
 * until it ends. start and stop are posted there and run in order. If creation failed, mediaCodec
 * stays null and later start or stop tasks do nothing.
 */
package com.ralsavik.TCLive.screencast.model.encoder

import android.annotation.TargetApi
import android.media.MediaCodec
import android.os.Build
import android.os.Handler
import android.os.HandlerThread

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class MediaCodecHolder {

    private val handlerThread = HandlerThread("media_codec").apply { start() }

    private val handler by lazy { Handler(handlerThread.looper) }

    private var mediaCodec: MediaCodec? = null

    // ハンドラスレッドで MediaCodec を生成し、完了するまで待つ
    fun initMediaCodec(createMediaCodec: () -> MediaCodec) {

        val wait = Object()
        var exception: Exception? = null
        var finished = false

        handler.post(object : Runnable {
            override fun run() {
                synchronized(wait) {
                    try {
                        mediaCodec = createMediaCodec()
                    } catch (e: Exception) {
                        exception = e
                    } finally {
                        finished = true
                        wait.notify()
                    }
                }
            }
        })

        synchronized(wait) {
            // The loop handles spurious wakeups, and setting finished under the same lock means a
            // notify sent before the wait is not lost.
            while (!finished) {
                wait.wait()
            }
        }

        // A failure in the factory on the handler thread is rethrown on the calling thread.
        exception?.let {
            throw it
        }
    }

    fun start(startFun: (MediaCodec) -> Unit) {
        handler.post(object : Runnable {
            override fun run() {
                mediaCodec?.let { startFun.invoke(it) }
            }
        })
    }

    fun stop(stopFun: (MediaCodec) -> Unit) {
        handler.post(object : Runnable {
            override fun run() {
                mediaCodec?.let { stopFun.invoke(it) }
            }
        })
        // quitSafely still runs the stop task already queued but drops anything posted later.
        handlerThread.quitSafely()
    }
}
