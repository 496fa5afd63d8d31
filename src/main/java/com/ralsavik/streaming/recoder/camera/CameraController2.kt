/*
 * Drives the legacy android.hardware.Camera. startPreview releases any open camera, opens one for
 * the requested facing with a display orientation and preview size derived from the screen
 * rotation and surface size, binds it to a SurfaceTexture and starts a repeating autofocus timer.
 * camera, cameraInfo and previewing are set together once a preview starts and cleared together by
 * stopPreview, and the getters fall back to defaults when no camera is open.
 */
package com.ralsavik.streaming.recoder.camera

import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Looper
import android.view.Surface
import logging.core.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.Observable
import app.camera.size.Size
import java.util.concurrent.TimeUnit

internal class CameraController2 {
    private var camera: android.hardware.Camera? = null
    private var cameraInfo: Camera.CameraInfo? = null
    private var autoFocusDisposable: Disposable? = null
    private var previewing = false

    private fun openCamera(
        surfaceWidth: Int,
        surfaceHeight: Int,
        screenRotation: Int,
        facing: CameraFacing
    ): Pair<android.hardware.Camera, Camera.CameraInfo> {
        // Falls back to the first back camera, then to id 0, when no camera has the requested
        // facing.
        val cameraId = facing.cameraId() ?: CameraFacing.Back.cameraId() ?: 0
        val cameraInfo = Camera.CameraInfo()
            .also { Camera.getCameraInfo(cameraId, it) }
        val isFrontCamera = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
        val screenDegree: Int = when (screenRotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            Surface.ROTATION_0 -> 0
            else -> 0
        }
        // Back camera with orientation 90 on a ROTATION_90 screen gives (90 - 90 + 360) % 360 = 0;
        // front camera with orientation 270 on ROTATION_0 gives (360 - 270) % 360 = 90, the front
        // case being negated for its mirrored image.
        val rotation =
            if (isFrontCamera) (360 - (cameraInfo.orientation + screenDegree) % 360) % 360
            else (cameraInfo.orientation - screenDegree + 360) % 360

        val cameraDevice =
            (android.hardware.Camera.open(cameraId)
                ?: throw RuntimeException("failed to open camera"))
                    .also {
                        it.setDisplayOrientation(rotation)

                        val params = it.parameters
                        val supportedPreviewSizes = it.parameters.supportedPreviewSizes

                        // Picks an exact match at least 320 wide, else the narrowest size that
                        // covers the surface in both dimensions and is at least 320 wide, else the
                        // preferred video size, else the current size. E.g. a 1000x700 surface
                        // with 1280x720 and 1920x1080 on offer gets 1280x720.
                        val previewSize =
                            supportedPreviewSizes
                                .firstOrNull { size ->
                                    size.width == surfaceWidth
                                        && size.height == surfaceHeight
                                        && size.width >= 320
                                }
                                ?: supportedPreviewSizes
                                    .filter { size ->
                                        size.width >= surfaceWidth
                                            && size.height >= surfaceHeight
                                            && size.width >= 320
                                    }
                                    .sortedBy { size -> size.width }
                                    .firstOrNull()
                                ?: it.parameters.preferredPreviewSizeForVideo
                                ?: it.parameters.previewSize

                        params.setPreviewSize(previewSize.width, previewSize.height)

                        params.setRecordingHint(true)
                        it.parameters = params
                    }

        return Pair(cameraDevice, cameraInfo)
    }

    private fun startAutoFocusTimer() {
        cancelAutoFocusTimer()
        // Initial delay 0 focuses at once, then every 10 s, delivered on the looper of the thread
        // that called startPreview.
        autoFocusDisposable = Observable
            .interval(0L, 10L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.from(Looper.myLooper()))
            .subscribe({ triggerAutoFocus() }, AutoFocusErrorHandler)
    }

    private fun cancelAutoFocusTimer() {
        autoFocusDisposable?.also { if (!it.isDisposed) it.dispose() }
        autoFocusDisposable = null
    }

    fun triggerAutoFocus() {
        // Skipped while no preview runs; the focus result is ignored.
        if (previewing) {
            camera?.autoFocus { _, _ -> }
        }
    }

    fun getCameraOrientation(): Int {
        return cameraInfo?.orientation ?: 0
    }

    fun getPreviewSize(): Size {
        // 320x160 is returned when no camera is open.
        return camera?.parameters?.previewSize
            ?.let { Size(it.width, it.height) }
            ?: Size(320, 160)
    }

    fun isFrontCamera(): Boolean {
        return cameraInfo?.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
    }

    fun startPreview(
        surfaceTexture: SurfaceTexture,
        surfaceWidth: Int,
        surfaceHeight: Int,
        screenRotation: Int,
        facing: CameraFacing
    ) {
        // Releases any previous camera first, so only one device is held at a time.
        stopPreview()

        val (camera, cameraInfo) =
            try {
                openCamera(surfaceWidth, surfaceHeight, screenRotation, facing)
            } catch (e: RuntimeException) {
                Logger.e(e, "failed to open camera")
                return
            }

        camera
            .apply {
                setPreviewTexture(surfaceTexture)
                startPreview()
            }
            .also {
                previewing = true
                this.camera = it
                this.cameraInfo = cameraInfo
            }

        startAutoFocusTimer()
    }

    fun stopPreview() {
        cancelAutoFocusTimer()
        previewing = false
        // The preview is stopped before the device is released.
        camera?.also { it.stopPreview() }
            ?.also { it.release() }
        camera = null
        cameraInfo = null
    }

    /**
     * Only logs; the Rx error still ends the interval, so autofocus stays off until the next
     * startPreview.
     */
    private object AutoFocusErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            Logger.log("failed to auto focus")
        }
    }
}
