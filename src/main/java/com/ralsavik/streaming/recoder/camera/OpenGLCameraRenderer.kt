/*
 * Draws camera frames, delivered through an external-OES SurfaceTexture, onto a window surface
 * with EGL and GLES 2.0. setupSurface builds the orthographic matrix and a current window surface.
 * createSurfaceTexture binds the external texture and installs a frame listener. configureLayout
 * then sets rotation, scale and translation on the full-frame drawer. Each frame callback draws
 * and then latches the next image. detachSurface drops the surface and texture but keeps the EGL
 * context and program for a later setup, while release frees all of them.
 */
package com.ralsavik.streaming.recoder.camera

import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.Matrix
import android.view.Surface
import android.view.SurfaceHolder
import app.camera.size.Size
import com.ralsavik.streaming.gles.Drawable2d
import com.ralsavik.streaming.gles.EglCore
import com.ralsavik.streaming.gles.EglWindowSurface
import com.ralsavik.streaming.gles.FullFrameRect
import com.ralsavik.streaming.gles.Texture2dProgram
import kotlin.math.absoluteValue

internal class OpenGLCameraRenderer {

    private var surfaceTexture: SurfaceTexture? = null

    /**
     * Created once per renderer; release frees it and nothing here creates another.
     */
    private val eglCore: EglCore = EglCore(null, 0)

    private var windowSurface: EglWindowSurface? = null

    /**
     * Lazy because building the program needs a current GL context, which setupSurface provides
     * before createSurfaceTexture first touches it.
     */
    private val texture2dProgram: Texture2dProgram by lazy { Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT) }

    private val textureDrawer = FullFrameRect(Drawable2d(Drawable2d.Prefab.RECTANGLE))

    private var frontCamera = false

    /**
     * Orthographic projection from surface pixels to clip space, filled by setupSurface.
     */
    private val mvpMatrix = FloatArray(16)

    /**
     * Null while no surface is attached, which makes drawFrame do nothing.
     */
    private var surfaceSize: Size? = null

    private fun drawFrame() {
        windowSurface?.run {
            surfaceSize?.let { createFrame(it) }
        }
    }

    private fun EglWindowSurface.createFrame(size: Size) {
        makeCurrent()
        // The whole surface is cleared to opaque black, the texture quad is drawn with mvpMatrix,
        // and swapBuffers shows the result.
        GLES20.glViewport(0, 0, size.width, size.height)
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        if (frontCamera) {
            textureDrawer.rotate(180F)
        }
        textureDrawer.draw(texture2dProgram, mvpMatrix)

        swapBuffers()
    }

    private fun createWindowSurface(surface: Surface): EglWindowSurface {
        val windowSurface = EglWindowSurface(eglCore, surface, false)
        windowSurface.makeCurrent()
        return windowSurface
    }

    fun createSurfaceTexture(): SurfaceTexture {
        val textureId = texture2dProgram.getTextureId()
        // Linear filtering, because configureLayout scales camera frames to the surface size.
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR.toFloat())
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR.toFloat())
        textureDrawer.setTextureId(textureId)

        val surfaceTexture = textureId.run(::SurfaceTexture)
        surfaceTexture.setOnFrameAvailableListener {
            // Ignores callbacks from a SurfaceTexture that has since been replaced or released.
            if (it != this.surfaceTexture) return@setOnFrameAvailableListener
            // Draws what the previous updateTexImage latched, then latches the new frame for the
            // next callback.
            drawFrame()
            it.updateTexImage()
        }
        this.surfaceTexture = surfaceTexture
        return surfaceTexture
    }

    fun release() {
        // The texture and window surface are freed before the program and EGL context they were
        // created with.
        surfaceTexture?.release()
        surfaceTexture = null
        windowSurface?.release()
        windowSurface = null
        texture2dProgram.release()
        eglCore.release()
    }

    fun setScreenRotation(
        cameraOrientation: Int,
        screenRotation: Int
    ) {
        var degrees = 0
        when (screenRotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = -90
            Surface.ROTATION_180 -> degrees = -180
            Surface.ROTATION_270 -> degrees = -270
            else -> {}
        }

        // Back camera, sensor 90, ROTATION_90 gives -90 - (-90) = 0. Front camera, sensor 270,
        // ROTATION_90 gives -270 - 90 = -360, which normalizes to 0.
        degrees = (-cameraOrientation) - degrees * if(frontCamera) -1 else 1

        degrees = normalizeAngle(degrees)

        textureDrawer.setRotation(degrees)
    }

    fun configureLayout(
        screenRotation: Int,
        isFrontCamera: Boolean,
        cameraOrientation: Int,
        cameraPreviewSize: Size,
        renderSurfaceSize: Size
    ) {
        // Kept for createFrame and for later setScreenRotation calls.
        frontCamera = isFrontCamera

        var degrees = 0
        when (screenRotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = -90
            Surface.ROTATION_180 -> degrees = -180
            Surface.ROTATION_270 -> degrees = -270
            else -> {}
        }

        degrees = (-cameraOrientation) - degrees * if(frontCamera) -1 else 1

        degrees = normalizeAngle(degrees)

        textureDrawer.setRotation(degrees)
        val cameraWidth: Int
        val cameraHeight: Int

        // The result can only have an absolute value of 0, 90, 180 or 270. At 90 or 270 the
        // preview lies sideways, so its width and height swap before fitting.
        if (degrees.absoluteValue == 0 || degrees.absoluteValue == 180) {
            cameraWidth = cameraPreviewSize.width
            cameraHeight = cameraPreviewSize.height
        } else {
            cameraWidth = cameraPreviewSize.height
            cameraHeight = cameraPreviewSize.width
        }

        // Fits the preview to cover the surface while keeping its aspect ratio. heightRatio is the
        // preview height at surface width; when the surface is taller, the preview is scaled to
        // the surface height and its width overflows. Example: preview 1280x720 at -90 becomes
        // 720x1280, and a 1080x2400 surface gives heightRatio 1920 < 2400, so the scaled size is
        // 1350x2400.
        val heightRatio = renderSurfaceSize.width * cameraHeight / cameraWidth.toFloat()
        val scaledWidth: Float
        val scaledHeight: Float
        if (renderSurfaceSize.height > heightRatio) {
            scaledWidth = renderSurfaceSize.height * cameraWidth.toFloat() / cameraHeight
            scaledHeight = renderSurfaceSize.height.toFloat()
        } else {
            scaledWidth = renderSurfaceSize.width.toFloat()
            scaledHeight = heightRatio
        }

        if (degrees.absoluteValue == 0 || degrees.absoluteValue == 180) {
            textureDrawer.setScale(scaledWidth, scaledHeight)
        } else {
            // Sideways cases swap the axes back, for example setScale(2400, 1350) for the example
            // above.
            textureDrawer.setScale(scaledHeight, scaledWidth)
        }

        // Centers the quad on the surface, e.g. (540, 1200) for 1080x2400.
        val translateX = 0f + renderSurfaceSize.width / 2.0f
        val translateY = 0f + renderSurfaceSize.height / 2.0f
        textureDrawer.setTranslation(translateX, translateY)
    }

    /**
     * Brings the angle into the open range -360..360 without changing its sign, e.g. 450 → 90 and
     * -450 → -90.
     */
    private fun normalizeAngle(_angle: Int): Int {
        var angle = _angle
        while (angle >= 360) {
            angle -= 360
        }
        while (angle <= -360) {
            angle += 360
        }
        return angle
    }

    fun setupSurface(holder: SurfaceHolder, width: Int, height: Int) {
        // Maps x 0..width and y 0..height to clip space, so the drawer's scale and translation are
        // in surface pixels.
        Matrix.orthoM(mvpMatrix, 0, 0f, width.toFloat(), 0f, height.toFloat(), -1f, 1f)
        surfaceSize = Size(width, height)
        val rawSurface = holder.surface
        // createWindowSurface also makes the surface current, which the GL calls that follow on
        // this thread need.
        windowSurface = rawSurface.run(::createWindowSurface)
    }

    fun detachSurface() {
        surfaceSize = null
        windowSurface?.release()
        windowSurface = null
        // The listener is removed before release so no further frame callback draws.
        surfaceTexture?.setOnFrameAvailableListener(null)
        surfaceTexture?.release()
        surfaceTexture = null
    }
}
