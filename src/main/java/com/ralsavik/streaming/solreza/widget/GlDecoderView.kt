/*
 * Shows a decoded VP8 stream on a GL surface, with all decoding done on a dedicated background
 * thread. Payloads from feed go into a bounded queue on DecodeThread. That thread takes each
 * payload and creates the decoder lazily on the first payload that passes VP8.isValidHeader. It
 * then posts a drain-and-render task to the GL thread and waits briefly for it. The thread exists
 * only between attach and detach, so payloads fed outside that window are dropped. One lock guards
 * the decoder against concurrent use from the decode thread and the GL-thread callbacks.
 */
package com.ralsavik.streaming.solreza.widget

import android.content.Context
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.view.View
import app.camera.size.Size
import logging.core.Logger
import com.obvinor.TCCodec.gpu.YuvGLView
import com.obvinor.TCCodec.gpu.codec.Vp8Decoder2
import com.ralsavik.streaming.codec.VP8
import java.lang.ref.WeakReference
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class GlDecoderView(context: Context) : YuvGLView(context), VideoDecoderView {

    init {
        // Puts this GL surface in the media-overlay layer of surfaces.
        setZOrderMediaOverlay(true)
    }

    private var decoderThread: DecodeThread? = null

    override fun feed(payload: ByteArray, format: Size?, presentationTimeMillis: Long) {
        // With no thread, for example before attach or after detach, the payload is silently
        // dropped.
        decoderThread?.enqueue(payload, presentationTimeMillis)
    }

    override fun stopDecoding() {
        decoderThread?.stopThread()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A fresh thread is built on every attach. The view is set before start so the surface
        // listener is in place before the first frame is decoded.
        decoderThread = DecodeThread().apply {
            setView(this@GlDecoderView)
            start()
        }
    }

    override fun onDetachedFromWindow() {
        decoderThread?.stopThread()
        decoderThread = null
        super.onDetachedFromWindow()
    }

    override fun asView(): View = this

    class DecodeThread : Thread() {
        /**
         * Held weakly so the running thread does not keep a detached view alive.
         */
        private var viewRef: WeakReference<YuvGLView>? = null
        /**
         * Serialises every use of the decoder between the decode loop and tasks or callbacks
         * running on the GL thread.
         */
        private val lock = Object()
        private var decoder: Vp8Decoder2? = null

        /**
         * Checked at the top of the loop and again before each render, as a second stop signal
         * besides interruption.
         */
        private var stopRequested = false

        /**
         * Bounded at 100 payloads; enqueue drops input rather than block the caller when it is
         * full.
         */
        private val queue = ArrayBlockingQueue<ByteArray>(100)

        fun getView(): YuvGLView? = viewRef?.get()

        fun setView(view: YuvGLView?) {
            if (view == null) {
                runOnGlThread(view, Runnable {
                    synchronized(lock) {
                        decoder?.deleteYuvTexture()
                    }
                })
                viewRef = null
            } else {
                // Only the non-null branch installs the surface listener that keeps the decoder's
                // texture in step with the surface's lifetime.
                viewRef = WeakReference<YuvGLView>(view)
                view.setSurfaceListener(object : YuvGLView.RendererSurfaceListener {
                    override fun onSurfaceCreated() {
                        synchronized(lock) {
                            // When a surface is recreated and a picture is already decoded, it is
                            // drained again so the last frame reappears without waiting for new
                            // input.
                            if (decoder != null && decoder!!.hasPicture()) {
                                decoder?.drain()
                                view.requestRender()
                            }
                        }
                    }

                    override fun onSurfaceChanged() {}

                    override fun onSurfaceDestroyed() {
                        synchronized(lock) {
                            decoder?.deleteYuvTexture()
                        }
                    }
                })
            }
        }

        fun enqueue(payload: ByteArray, presentationTimeMillis: Long) {
            val view = getView()
            // Drops payloads while the surface is destroyed. Payloads are still queued once the
            // view has been collected.
            if (view != null && view.isSurfaceDestroyed) return
            // Checking size first keeps add from throwing on a full queue, so the 101st pending
            // payload is discarded.
            if (queue.size == 100) return
            queue.add(payload)
        }

        fun releaseDecoder() {
            if (decoder == null) return
            runOnGlThread(getView(), Runnable {
                decoder?.close()
                decoder = null
            })
        }

        private fun decodeFrame(bs: ByteArray) {
            synchronized(lock) {
                // Payloads that arrive before one passes the header check are discarded, because
                // no decoder exists yet.
                if (decoder == null && VP8.isValidHeader(bs)) {
                    createDecoder()
                }
                if (decoder != null) {
                    decoder!!.queueBuffer(bs)
                }
            }
        }

        private fun createDecoder() {
            decoder = Vp8Decoder2()
            decoder!!.create(GLES20.GL_TEXTURE1, GLES20.GL_TEXTURE2, GLES20.GL_TEXTURE3)
        }

        // runs the task on the GL thread and waits for it, requesting renders while it is pending
        private fun runOnGlThread(view: GLSurfaceView?, runnable: Runnable) {
            if (view == null) {
                return
            } else {
                val latch = CountDownLatch(1)
                view.queueEvent {
                    runnable.run()
                    latch.countDown()
                }

                try {
                    // Waits in five 100 ms slices, up to about 500 ms. After each timeout it
                    // requests a render to nudge the GL thread. On final timeout it returns while
                    // the task may still run later. An interrupt ends the wait early, and await
                    // clears the thread's interrupt flag when it throws.
                    for (i in 0..4) {
                        if (latch.await(100L, TimeUnit.MILLISECONDS)) {
                            return
                        }

                        view.requestRender()
                        Logger.debug("latch await timeout:$i")
                    }
                } catch (e: InterruptedException) {
                    Logger.debug("latch await exceptioin $e")
                }

            }
        }

        fun stopThread() {
            // The flag is set before interrupting because a caught interrupt may clear the
            // interrupt status that the loop otherwise relies on.
            stopRequested = true
            queue.clear()
            interrupt()
            try {
                // Waits at most 100 ms, so the thread may still be finishing its last task after
                // this returns.
                join(100)
            } catch (e: InterruptedException) {
                Logger.error(e)
            }
        }

        override fun run() {
            // Thread.interrupted() also clears the flag, so stopRequested remains the reliable
            // exit signal.
            while (!Thread.interrupted() && !stopRequested) {
                val bs = try {
                    queue.take()
                } catch (e: InterruptedException) {
                    Logger.error(e)
                    break
                }
                decodeFrame(bs)
                if (decoder != null && !Thread.interrupted() && !stopRequested) {
                    // render
                    runOnGlThread(getView(), Runnable {
                        synchronized(lock) {
                            // If the view has been collected, the task returns at once;
                            // runOnGlThread still counts the latch down after run returns.
                            val view = getView() ?: return@Runnable
                            if (view.isSurfaceCreated) {
                                decoder?.drain()
                                view.requestRender()
                            }
                        }
                    })
                }
            }
            // The decoder is released under the lock, from the decode thread, as it exits.
            synchronized(lock) {
                releaseDecoder()
            }
            Logger.debug("decodeThread stop")
        }
    }
}
