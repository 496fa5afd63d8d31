/*
 * SurfaceView whose camera preview runs on a CameraRenderThread that lives from window attach to
 * detach. Attaching starts the thread and waits until it is ready; surface changes start a preview
 * with the current size, display rotation and facing; surface destruction stops it; detaching
 * quits and joins the thread. Configuration changes re-rotate the preview, taps request autofocus,
 * and encoded output goes to encodeResultAvailable.
 */
package com.ralsavik.streaming.recoder.camera

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.ralsavik.base.infra.os.ConfigurationChangedReceiver
import com.ralsavik.base.utils.core.windowManager
import com.ralsavik.streaming.codec.core.EncodeResult

class CameraCaptureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SurfaceView(context, attrs, defStyleAttr), SurfaceHolder.Callback {
    private val configurationReceiver =
        ConfigurationChangedReceiver {
            renderThread?.rotatePreview(context.windowManager().defaultDisplay.rotation)
        }
    private var renderThread: CameraRenderThread? = null
    /**
     * Never reassigned here, so previews always use the back camera.
     */
    private var facing: CameraFacing = CameraFacing.Back

    init {
        holder.addCallback(this)
        setZOrderOnTop(true)
        setOnClickListener { renderThread?.autoFocus() }
    }

    var encodeResultAvailable: ((EncodeResult) -> Unit)? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The lambda reads encodeResultAvailable for each result, so a handler set after attach
        // still receives output.
        renderThread = CameraRenderThread { encodeResultAvailable?.invoke(it) }
            .apply {
                start()
                waitUntilReady()
            }
        configurationReceiver.register(context)
    }

    override fun onDetachedFromWindow() {
        configurationReceiver.unregister(context)
        renderThread?.quit()
        renderThread?.join()
        // Cleared after the join so later surface callbacks and clicks do nothing.
        renderThread = null
        super.onDetachedFromWindow()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        renderThread?.startPreview(
            holder,
            width,
            height,
            context.windowManager().defaultDisplay.rotation,
            facing
        )
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        renderThread?.stopPreview()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
    }
}
