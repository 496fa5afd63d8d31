/*
 * Shows a draggable overlay near the bottom of the screen with start and cancel buttons.
 * Drag-detection covers a region of the layout, and its touch events go to a drag listener. That
 * listener moves the window by each finger delta and turns short taps over the buttons into
 * clicks. Button clicks are forwarded to the listener.
 */
package com.ralsavik.TCLive.screencast.view

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.ralsavik.TCLive.R
import com.ralsavik.TCLive.support.DisplayHelper
import com.ralsavik.TCLive.support.isAttached
import com.ralsavik.TCLive.support.isDetached
import app.network.api.CommonUtils

@SuppressLint("ViewConstructor")
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class ScreenCastStartingView(
        context: Context,
        private val listener: StartingListener
) : FrameLayout(context) {

  @BindView(R.id.start) lateinit var startButton : View
  @BindView(R.id.cancel) lateinit var cancelButton : View

  init {
    View.inflate(context, R.layout.screen_cast_starting_view, this)
    ButterKnife.bind(this)

    // The two buttons are listed so that a tap landing on them inside the drag area still clicks
    // them, through screen hit-testing.
    val touchListener = DragTouchListener(listOf<View>(startButton, cancelButton)) { x, y ->
      // y is measured from the bottom edge (Gravity.BOTTOM), so the drag direction is inverted
      move(x.toInt(), -y.toInt())
    }

    (findViewById<View>(R.id.drag_detect_view))!!.setOnTouchListener(touchListener)
  }

  /**
   * The parameters are offsets from the window's anchor point, so each call adds a delta to them
   * rather than setting an absolute position.
   */
  private fun move(x: Int, y: Int) {
    // Returns early while detached, because only an attached view carries the window layout
    // parameters that the cast and update below rely on.
    if (isDetached()) {
      return
    }

    val params = layoutParams as WindowManager.LayoutParams
    params.x += x
    // Example: a finger moving up 10 px gives a delta y of -10; it is negated to +10, so y grows
    // and the window rises from the bottom edge.
    params.y += y
    DisplayHelper.getWindowManager(context).updateViewLayout(this, params)
  }

  companion object {
    private fun createLayoutParams(context: Context): WindowManager.LayoutParams =
            WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    if (Build.VERSION.SDK_INT >= 26) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    // Allow touch to be received out of this view
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT
            ).apply {
              // The window starts horizontally centred at the bottom edge, raised 16 dp.
              gravity = Gravity.BOTTOM
              y = CommonUtils.dpToPx(context, 16)
            }
  }

  interface StartingListener {
    fun onStart()
    fun onCancel()
  }

  fun hide() {
    if (isAttached()) {
      DisplayHelper.getWindowManager(context).removeView(this)
    }
  }

  fun show() {
    // Each show creates fresh layout parameters, so the window reappears at its starting position
    // rather than where it was last dragged.
    if (isDetached()) {
      val manager = DisplayHelper.getWindowManager(context)
      manager.addView(this, createLayoutParams(context))
    }
  }

  @OnClick(R.id.start)
  fun onStartClicked() {
    listener.onStart()
  }

  @OnClick(R.id.cancel)
  fun onCancelClicked() {
    listener.onCancel()
  }

}
