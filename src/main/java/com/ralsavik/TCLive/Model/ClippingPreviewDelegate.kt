/*
 * Renders the camera preview through OpenGL ES instead of handing the SurfaceHolder to the camera,
 * so the image can be rotated, mirrored, scaled to cover the view and cropped at its edges.
 * ClippingPreviewDelegate keeps the target Surface from setPreviewDisplay and, on startPreview,
 * builds a RenderThread that owns the EGL context, the camera's SurfaceTexture and both output
 * windows. Each camera frame is drawn to the preview window as it arrives and marks that a frame
 * is ready. A timer then draws the same texture to an optional encoder window at the encoder frame
 * rate. The public RenderThread methods post their work through runOnHandlerThread rather than
 * touching GL directly.
 */
package com.ralsavik.TCLive.Model

import timber.log.Timber
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.Matrix
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder

import app.camera.size.Size
import com.ralsavik.base.infra.os.AbstractHandlerThread
import com.ralsavik.streaming.gles.Drawable2d
import com.ralsavik.streaming.gles.EglCore
import com.ralsavik.streaming.gles.EglWindowSurface
import com.ralsavik.streaming.gles.FullFrameRect
import com.ralsavik.streaming.gles.Texture2dProgram

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

class ClippingPreviewDelegate : PreviewDelegate {

    override var isPreviewing: Boolean = false
    /**
     * Only the Surface is kept and the camera is not attached to the holder, so the preview
     * reaches the screen only through the render thread.
     */
    private var surface: Surface? = null
    private var renderThread: RenderThread? = null

    override fun setPreviewDisplay(camera: Camera, surfaceHolder: SurfaceHolder) {
        surface = surfaceHolder.surface
    }

    override fun startPreview(camera: Camera, cameraId: Int, displayRotation: Int, surfaceSize: Size) {
        // A second call while previewing is ignored; without a surface from setPreviewDisplay
        // nothing happens and isPreviewing stays false.
        if (isPreviewing) return

        surface?.also {
            // Tears down any leftover render thread first, so an old thread does not keep its
            // texture attached to the camera.
            release()

            val renderThread = RenderThread(it, surfaceSize, displayRotation, camera, cameraId).also { it.start() }
            // The camera is started only after waitUntilReady returns, since onLooperPrepared is
            // where the camera gets its preview texture.
            renderThread.waitUntilReady()

            this.renderThread = renderThread
            camera.startPreview()
            isPreviewing = true
        }
    }

    override fun stopPreview(camera: Camera) {
        if (!isPreviewing) return

        // The camera stops first, so no more frames are delivered to the texture while the render
        // thread shuts down.
        camera.stopPreview()
        release()
        isPreviewing = false
    }

    /**
     * Before startPreview or after release, renderThread is null and these calls are dropped, so
     * the encoder rate and surface must be set again after each restart.
     */
    override fun setFrameRate(frameRate: Float) {
        renderThread?.applyEncoderFrameRate(frameRate)
    }

    override fun setInputSurface(inputSurface: Surface, surfaceSize: Size) {
        renderThread?.applyInputSurface(inputSurface, surfaceSize)
    }

    override fun releaseInputSurface() {
        renderThread?.releaseEncoderSurface()
    }

    override fun release() {
        // join blocks until the thread ends, so its cleanup has finished before startPreview
        // creates a replacement.
        renderThread?.quit()
        renderThread?.join()
        renderThread = null
    }

    /**
     * Owns the EGL context and every GL object, with one shared drawer serving both the preview
     * and encoder windows.
     */
    private class RenderThread(private val previewSurface: Surface,
                               private val previewSurfaceSize: Size,
                               private val displayRotation: Int,
                               private val camera: Camera,
                               private val cameraId: Int) : AbstractHandlerThread<Handler>("render_thread") {
        private val drawer = FullFrameRect(Drawable2d(Drawable2d.Prefab.RECTANGLE))
        /**
         * Orthographic projection in surface pixels, so the scale and translation set on the
         * drawer are in pixels.
         */
        private val mvpMatrix = FloatArray(16)
        private var eglCore: EglCore? = null
        private var cameraTexture: SurfaceTexture? = null
        private var previewWindow: EglWindowSurface? = null
        private var encoderWindow: EglWindowSurface? = null
        private var program: Texture2dProgram? = null
        private var encoderSize: Size? = null
        private var frameRate: Float = 0f
        private var frameTimer: Disposable? = null
        /**
         * Set by each camera frame and cleared after each encoder draw, so the timer skips ticks
         * when the camera has produced nothing new.
         */
        private var frameAvailable: Boolean = false
        private var mirrored: Boolean = false

        /**
         * Order matters: the preview window is made current before any texture is created, because
         * GL calls need a current context, and the texture exists before the camera is pointed at
         * it.
         */
        override fun onLooperPrepared() {
            eglCore = EglCore(null, 0)
            setupPreviewWindow()
            setupCameraPreviewTexture()

            camera.setPreviewTexture(cameraTexture!!)

            super.onLooperPrepared()
        }

        override fun createHandler(): Handler = Handler()

        override fun onLooperReleased() {
            // The timer is cancelled first so no pending tick draws into windows being released,
            // and makeNothingCurrent precedes eglCore.release.
            cancelFrameTimer()

            cameraTexture?.release()
            cameraTexture = null

            previewWindow?.release()
            previewWindow = null

            encoderWindow?.release()
            encoderWindow = null

            program?.release()
            program = null

            eglCore?.makeNothingCurrent()
            eglCore?.release()
            eglCore = null
        }

        private fun setupPreviewWindow() {
            Matrix.orthoM(mvpMatrix, 0,
                    0F, previewSurfaceSize.width.toFloat(),
                    0F, previewSurfaceSize.height.toFloat(),
                    -1F, 1F)

            previewWindow = EglWindowSurface(eglCore, previewSurface, false)
                    .apply { makeCurrent() }
        }

        private fun setupCameraPreviewTexture() {
            program = Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT)
            val previewTextureId = program!!.createTextureObject()

            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR.toFloat())
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR.toFloat())

            drawer.setTextureId(previewTextureId)
            cameraTexture = SurfaceTexture(previewTextureId).apply {
                setOnFrameAvailableListener(
                        object : SurfaceTexture.OnFrameAvailableListener {
                            override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
                                // The listener may be called off this thread, so drawing is posted
                                // to the handler thread; a failing frame is logged and later
                                // frames still draw.
                                this@RenderThread.runOnHandlerThread {
                                    try {
                                        drawCameraFrame()
                                    } catch (ex: Exception) {
                                        Timber.e(ex, "failed to draw frame")
                                    }
                                }
                            }
                        })
                updateTexImage()
            }

            setupCameraPreviewRect()
        }

        private fun setupCameraPreviewRect() {
            // Brings an angle into the open range -360..360 without folding negatives to
            // positives, e.g. -360 becomes 0 and 450 becomes 90.
            val normalizeAngle: (Int) -> Int = { angle ->
                var a = angle

                while (a >= 360) {
                    a -= 360
                }

                while (a <= -360) {
                    a += 360
                }

                a
            }

            val cameraInfo = Camera.CameraInfo().also { Camera.getCameraInfo(cameraId, it) }
            val cameraParameters = camera.parameters

            val cameraSize =
                    cameraParameters.previewSize
                            .let { Size(it.width, it.height) }

            mirrored = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT

            // Example: a front camera with orientation 270 at ROTATION_90 gives -270, screenDegree
            // -90 flipped to 90, then -270 - 90 = -360, normalized to 0. A back camera with
            // orientation 90 at ROTATION_90 gives -90 - (-90) = 0.
            var previewRotation = -cameraInfo.orientation

            // 画面の回転値を適用
            var screenDegree = 0
            when (displayRotation) {
                Surface.ROTATION_0 -> screenDegree = 0
                Surface.ROTATION_90 -> screenDegree = -90
                Surface.ROTATION_180 -> screenDegree = -180
                Surface.ROTATION_270 -> screenDegree = -270
            }

            // 画面回転値は前面とで反転させる
            if (mirrored) screenDegree *= -1

            previewRotation -= screenDegree
            previewRotation = normalizeAngle(previewRotation)

            drawer.setRotation(previewRotation)

            // At 90 or 270 degrees the camera frame is drawn on its side, so its sides swap before
            // fitting.
            val (previewRectWidth, previewRectHeight) =
                    if (Math.abs(previewRotation).let { it == 0 || it == 180 })
                        Pair(cameraSize.width, cameraSize.height)
                    else
                        Pair(cameraSize.height, cameraSize.width)

            // 基準となる辺を widthにするか, height にするか
            // heightを合わせるなら (元画像の横の長さ * 変換後のheight/元画像のheight)で算出、widthを合わせるなら逆
            val widthFittedHeight = previewSurfaceSize.width * previewRectHeight / previewRectWidth.toFloat()
            val (previewBaseWidth, previewBaseHeight) =
                    if (previewSurfaceSize.height > widthFittedHeight)
                        Pair(previewSurfaceSize.height * previewRectWidth.toFloat() / previewRectHeight, previewSurfaceSize.height.toFloat())
                    else
                        Pair(previewSurfaceSize.width.toFloat(), widthFittedHeight)

            // The scale is passed in the frame's unrotated axes, undoing the swap made for
            // fitting.
            if (Math.abs(previewRotation).let { it == 0 || it == 180 }) {
                drawer.setScale(previewBaseWidth, previewBaseHeight)
            } else {
                drawer.setScale(previewBaseHeight, previewBaseWidth)
            }

            // Centering the rectangle makes any overflow crop equally on both sides.
            val drawRectCenterPoint = Pair(previewSurfaceSize.width / 2f, previewSurfaceSize.height / 2f)
            drawer.setTranslation(drawRectCenterPoint.first, drawRectCenterPoint.second)
        }

        private fun drawCameraFrame() {
            previewWindow?.also { previewWindow ->
                cameraTexture?.updateTexImage()
                frameAvailable = true

                // Each draw makes its own window current, since the preview and encoder windows
                // share one context.
                previewWindow.makeCurrent()
                GLES20.glViewport(0, 0, previewSurfaceSize.width, previewSurfaceSize.height)

                GLES20.glClearColor(0F, 0F, 0F, 1F)
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

                drawer.run {
                    // Preview and encoder pass different flip angles for the front camera; each
                    // draw sets its own so the shared drawer never keeps the other's.
                    if (mirrored) rotate(180F)
                    draw(program, mvpMatrix)
                }
                previewWindow.swapBuffers()
            }
        }

        private fun drawEncoderFrame() {
            encoderWindow?.also { encoderWindow ->
                encoderSize?.also {
                    encoderWindow.makeCurrent()
                    GLES20.glViewport(0, 0, it.width, it.height)

                    GLES20.glClearColor(0F, 0F, 0F, 1F)
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

                    drawer.run {
                        if (mirrored) rotate(0F)
                        draw(program, mvpMatrix)
                    }

                    encoderWindow.swapBuffers()
                }
            }
        }

        /**
         * Stores the rate and restarts the timer with the new period; if no encoder window exists
         * yet, startFrameTimer only cancels and the rate is used later by applyInputSurface.
         */
        fun applyEncoderFrameRate(frameRate: Float) {
            this.runOnHandlerThread {
                this.frameRate = frameRate
                startFrameTimer()
            }
        }

        // Draws to the encoder surface at the encoder frame rate, only when a new camera frame has arrived
        private fun startFrameTimer() {
            cancelFrameTimer()
            if (encoderWindow == null) return

            // The period is 1000/frameRate milliseconds, truncated: 30 fps gives 33 ms. With
            // frameRate still 0 the division yields infinity and the period becomes
            // Long.MAX_VALUE, so only the immediate first tick fires. Ticks are delivered on the
            // current thread's looper, so drawing stays on the thread that started the timer.
            frameTimer = Observable.interval(0L, (1000L / frameRate).toLong(), TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.from(Looper.myLooper()))
                    .filter { frameAvailable }
                    .subscribe(
                            {
                                val self = this@RenderThread
                                self.drawEncoderFrame()
                                self.frameAvailable = false
                            },
                            FrameErrorLogger)
        }

        private fun cancelFrameTimer() {
            frameTimer?.also {
                if (!it.isDisposed) it.dispose()
            }
            frameTimer = null
        }

        /**
         * Replaces any previous encoder window and restarts the timer for the new one, using the
         * last rate from applyEncoderFrameRate.
         */
        fun applyInputSurface(inputSurface: Surface, surfaceSize: Size) {
            this.runOnHandlerThread {
                releaseEncoderWindow()
                createEncoderWindow(inputSurface, surfaceSize)
                startFrameTimer()
            }
        }

        private fun createEncoderWindow(inputSurface: Surface, surfaceSize: Size) {
            // If the EGL surface cannot be created, the error is logged and encoderWindow stays
            // null, so startFrameTimer starts no timer; encoderSize is still updated.
            encoderWindow = try {
                EglWindowSurface(eglCore, inputSurface, true)
            } catch (ex: RuntimeException) {
                Timber.e(ex, "failed to create eglsurface")
                null
            }
            encoderSize = surfaceSize
        }

        fun releaseEncoderSurface() {
            this.runOnHandlerThread {
                releaseEncoderWindow()
            }
        }

        private fun releaseEncoderWindow() {
            // The timer is cancelled before release so no tick draws into a freed surface.
            cancelFrameTimer()

            encoderWindow?.release()

            encoderWindow = null
        }

        /**
         * An error ends the Rx subscription, so encoder draws stop until a later rate or surface
         * change restarts the timer.
         */
        private object FrameErrorLogger : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                Timber.e(t, "failed to draw encoder surface.")
            }
        }
    }
}
