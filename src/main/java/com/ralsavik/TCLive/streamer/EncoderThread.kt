/*
 * Runs audio and video encoders on one handler thread and forwards every encoded buffer to caller
 * callbacks together with the thread's start time. It supports AAC from a recorded audio source,
 * H.264 from bitmaps drawn with OpenGL, and H.264 whose input surface is handed to the caller.
 * Each public start, stop and encodeBitmap call wraps its body in runOnHandlerThread, so the
 * encoder fields are read and written from that wrapped code. Starting an encoder first releases
 * the previous one of the same kind, and releasing the looper stops all three.
 */
package com.ralsavik.TCLive.streamer

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import android.opengl.Matrix
import android.os.Handler
import android.os.Looper
import android.view.Surface
import com.ralsavik.base.infra.os.AbstractHandlerThread
import com.ralsavik.domainmodule.infra.live.AudioManifest
import com.ralsavik.domainmodule.infra.live.VideoManifest
import com.ralsavik.streaming.codec.core.PresentationTimeUs
import com.ralsavik.streaming.codec.core.VideoRecorder
import com.ralsavik.streaming.codec.encoder.mediacodec.AudioMediaCodecEncoder
import com.ralsavik.streaming.codec.encoder.mediacodec.MediaCodecH264Encoder
import com.ralsavik.streaming.gles.Drawable2d
import com.ralsavik.streaming.gles.EglCore
import com.ralsavik.streaming.gles.EglWindowSurface
import com.ralsavik.streaming.gles.FullFrameRect
import com.ralsavik.streaming.gles.Texture2dProgram
import com.ralsavik.streaming.recoder.audio.AudioInputSource
import com.ralsavik.streaming.recoder.audio.AudioRecorder
import com.ralsavik.streaming.recoder.audio.AudioRecorderSource
import com.ralsavik.streaming.recoder.audio.Pcm
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class EncoderThread : AbstractHandlerThread<Handler>("encoder_thread") {
    private var bitmapRecorder: BitmapRecorder? = null
    private var bitmapEncoder: MediaCodecH264Encoder? = null
    private var h264Encoder: MediaCodecH264Encoder? = null
    private var aacEncoder: AudioMediaCodecEncoder? = null

    /**
     * Milliseconds from the monotonic clock, captured when the looper is prepared; e.g. nanoTime
     * 5_000_000_000 gives 5000. Every encode callback receives this same value.
     */
    var startTimeMs: Long = 0
        private set

    override fun onLooperPrepared() {
        startTimeMs = System.nanoTime() / 1000 / 1000
        super.onLooperPrepared()
    }

    /**
     * Handler() with no argument binds to the looper of the thread that calls it.
     */
    override fun createHandler(): Handler {
        return Handler()
    }

    override fun onLooperReleased() {
        releaseAacEncoder()
        releaseH264Encoder()
        releaseBitmapEncoder()
    }

    fun startAACEncoding(manifest: AudioManifest,
                         encodeResultAvailable: (ByteArray, startTimeMs: Long, presentationTimeUs: PresentationTimeUs) -> Unit,
                         pcmReceived: (Pcm) -> Unit,
                         audioInputSource: AudioInputSource,
                         errorOccurred: (Exception) -> Unit) = runOnHandlerThread {
        // Releasing first keeps at most one AAC encoder alive when start is called twice.
        releaseAacEncoder()
        val audioRecorderSource = AudioRecorderSource(
                audioRecorder = AudioRecorder(audioInputSource, manifest),
                onPcmReceived = pcmReceived
        )
        // configure3 runs before startEncoder in all three start methods. The wrapping lambda
        // unpacks each result into its bytes and presentation time and adds startTimeMs.
        aacEncoder = AudioMediaCodecEncoder(
                manifest = manifest,
                audioRecorderSource = audioRecorderSource,
                encodeResultAvailable = { encodeResultAvailable(it.data, startTimeMs, it.presentationTimeUs) },
                errorOccurred = errorOccurred
        ).apply {
            configure3()
            startEncoder()
        }
    }

    fun stopAACEncoding() = runOnHandlerThread {
        releaseAacEncoder()
    }

    private fun releaseAacEncoder() {
        aacEncoder?.stopEncoder()
        aacEncoder = null
    }

    fun startBitmapEncoding(manifest: VideoManifest,
                            encodeResultAvailable: (ByteArray, startTimeMs: Long, presentationTimeUs: PresentationTimeUs) -> Unit,
                            errorOccurred: (Exception) -> Unit) = runOnHandlerThread {
        // Besides the encoder, this drops the old BitmapRecorder, so later bitmaps go to the new
        // one.
        releaseBitmapEncoder()
        bitmapRecorder = BitmapRecorder()
        bitmapEncoder = MediaCodecH264Encoder.create(
                manifest = manifest,
                videoRecorder = bitmapRecorder!!,
                encodeResultAvailable = { encodeResultAvailable(it.data, startTimeMs, it.presentationTimeUs) },
                errorOccurred = errorOccurred
        ).apply {
            configure3()
            startEncoder()
        }
    }

    fun stopBitmapEncoding() = runOnHandlerThread {
        releaseBitmapEncoder()
    }

    private fun releaseBitmapEncoder() {
        bitmapEncoder?.stopEncoder()
        bitmapEncoder = null
        // Clearing the recorder turns encodeBitmap into a no-op until bitmap encoding starts
        // again.
        bitmapRecorder = null
    }

    fun startH264Encoding(manifest: VideoManifest,
                          encodeResultAvailable: (ByteArray, startTimeMs: Long, presentationTimeUs: PresentationTimeUs) -> Unit,
                          inputSurfaceAvailable: (Surface) -> Unit,
                          errorOccurred: (Exception) -> Unit) = runOnHandlerThread {
        releaseH264Encoder()
        // Nothing is recorded here; the encoder's input surface is handed to the caller.
        val resenderRecorder = object : VideoRecorder {
            override fun configure(manifest: VideoManifest, inputSurface: Surface) {
                inputSurfaceAvailable(inputSurface)
            }
            override fun start() {}
            override fun stop() {}
        }
        h264Encoder = MediaCodecH264Encoder.create(
                manifest = manifest,
                videoRecorder = resenderRecorder,
                encodeResultAvailable = { encodeResultAvailable(it.data, startTimeMs, it.presentationTimeUs) },
                errorOccurred = errorOccurred
        ).apply {
            configure3()
            startEncoder()
        }
    }

    fun stopH264Encoding() = runOnHandlerThread {
        releaseH264Encoder()
    }

    private fun releaseH264Encoder() {
        h264Encoder?.stopEncoder()
        h264Encoder = null
    }

    /**
     * The bitmap is only uploaded as a texture here; it is put on screen by the recorder's frame
     * timer.
     */
    fun encodeBitmap(bitmap: Bitmap) = runOnHandlerThread {
        bitmapRecorder?.updateBitmap(bitmap)
    }

    /**
     * Draws the most recently uploaded bitmap into the encoder's input surface with OpenGL ES 2,
     * repeating it at the manifest frame rate. The EGL context, surface and program are created in
     * configure and released in stop.
     */
    class BitmapRecorder : VideoRecorder {
        private var eglCore: EglCore? = null
        private var textureProgram: Texture2dProgram? = null
        private var windowSurface: EglWindowSurface? = null
        private var quadDrawer: FullFrameRect? = null
        private val mvpMatrix = FloatArray(16)

        private var viewWidth = 0F
        private var viewHeight = 0F
        private var textureId: Int? = null
        /**
         * Used as the timer rate until configure replaces it with the manifest value.
         */
        private var frameRate = 3

        private var frameTimer: Disposable? = null

        override fun configure(manifest: VideoManifest, inputSurface: Surface) {
            eglCore = EglCore(null, 0)
            viewWidth = manifest.width.toFloat()
            viewHeight = manifest.height.toFloat()
            frameRate = manifest.frameRate
            //Override model view project matrix
            Matrix.orthoM(mvpMatrix, 0, 0F, viewWidth, 0F, viewHeight, -1F, 1F)

            // The surface is made current before the program is created, because GL objects need a
            // current context on this thread.
            windowSurface = EglWindowSurface(eglCore!!, inputSurface, false).apply {
                makeCurrent()
            }
            //Init bitmap drawers
            textureProgram = Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D)
            quadDrawer = FullFrameRect(Drawable2d(Drawable2d.Prefab.RECTANGLE)).apply {
                setScale(viewWidth / 2, viewHeight / 2)
                setSize(viewWidth, viewHeight)
            }
        }

        fun updateBitmap(bitmap: Bitmap) {
            setupTexture(bitmap)
        }

        override fun start() {
            // The scheduler uses the looper of the calling thread, so renderFrame runs where the
            // EGL context lives. The first tick fires at once, and integer division rounds the
            // period down, e.g. 30 fps gives 33 ms.
            frameTimer = Observable.interval(0, 1000L / frameRate, TimeUnit.MILLISECONDS, AndroidSchedulers.from(Looper.myLooper()))
                    .subscribe { renderFrame() }
        }

        override fun stop() {
            // The timer is disposed before GL teardown, so no frame renders on a released surface.
            frameTimer?.apply {
                if (!isDisposed) {
                    dispose()
                }
            }
            frameTimer = null
            //Release openGL
            windowSurface?.release()
            windowSurface = null
            textureProgram?.release()
            textureProgram = null
            eglCore?.release()
            eglCore = null
        }

        private fun renderFrame() {
            quadDrawer?.let {
                windowSurface?.run {
                    // Nothing is drawn until setupTexture has set textureId.
                    textureId?.let { tex ->
                        it.setTextureId(tex)
                        makeCurrent()
                        GLES20.glViewport(0, 0, viewWidth.toInt(), viewHeight.toInt())
                        GLES20.glClearColor(0f, 0f, 0f, 1f)
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                        it.drawFrame(textureProgram, mvpMatrix)
                        // Swapping buffers sends the drawn frame to the surface supplied in
                        // configure.
                        swapBuffers()
                    }
                }
            }
        }

        /**
         * GL calls here act on the context current on this thread, which configure and renderFrame
         * make current.
         */
        private fun setupTexture(bitmap: Bitmap) {
            textureProgram?.let {
                val tex = it.textureId
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex)
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
                //Stretch bitmap
                quadDrawer?.let { drawer ->
                    drawer.setScale(viewWidth/2F, viewHeight/2F)
                    // Fills the view on both axes while keeping the bitmap's aspect ratio. For a
                    // 1280x720 view and a 1000x1000 bitmap, heightScale is 1280, which is more
                    // than 720, so the size is (1280, 1280). For a 1920x540 bitmap, heightScale is
                    // 360, so the size is (2560, 720).
                    val heightScale = bitmap.height * (viewWidth / bitmap.width)
                    val size = if (heightScale > viewHeight){
                        viewWidth to heightScale
                    } else {
                        bitmap.width * (viewHeight / bitmap.height) to viewHeight
                    }
                    drawer.setSize(size.first, size.second)
                }
                // Set last so a frame only uses the texture after its bitmap has been uploaded.
                textureId = tex
            }
        }
    }
}
