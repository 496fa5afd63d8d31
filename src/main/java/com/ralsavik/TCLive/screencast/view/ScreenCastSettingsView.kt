/*
 * Shows a top-anchored overlay window for sending a poll message and editing a telop line. The
 * panel has two modes: a display mode with the telop text and an edit button, and an edit mode
 * with the telop input. It switches between them on button taps and on the editor action. Both
 * text fields get a long-press paste popup and one shared length filter. Entered text goes out
 * through the listener, and sending a poll also closes the overlay.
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
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnEditorAction
import com.ralsavik.TCLive.R
import com.ralsavik.TCLive.support.DisplayHelper
import com.ralsavik.TCLive.support.isAttached
import com.ralsavik.TCLive.support.isDetached
import com.ralsavik.TCLive.support.hideKeyboard
import com.ralsavik.TCLive.support.showKeyboard
import com.ralsavik.Utility.HalfWidthLengthInputFilter

@SuppressLint("ViewConstructor")
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class ScreenCastSettingsView(
        context: Context,
        private val listener: SettingsListener
) : FrameLayout(context) {

  @BindView(R.id.poll_edit_text)
  lateinit var sendPollEditText: EditText

  @BindView(R.id.telop_edit_text)
  lateinit var telopEditText: EditText

  @BindView(R.id.telop_edit_button)
  lateinit var telopEditButton: View

  @BindView(R.id.telop_text)
  lateinit var telopText: TextView

  init {

    View.inflate(context, R.layout.screen_cast_settings, this)
    // Binding must run after inflation, because the bound fields are looked up in the inflated
    // layout.
    ButterKnife.bind(this)

    isFocusable = true
    isFocusableInTouchMode = true
    requestFocus()

    // These calls need the fields, so they must follow the binding above.
    PastePopupHelper.attachPasteOnLongClick(telopEditText)
    PastePopupHelper.attachPasteOnLongClick(sendPollEditText)

    (HalfWidthLengthInputFilter(34)).let { filter ->
      telopEditText.filters = arrayOf(filter)
      sendPollEditText.filters = arrayOf(filter)
    }
  }

  companion object {
    private fun createLayoutParams(): WindowManager.LayoutParams {
      return WindowManager.LayoutParams(
              WindowManager.LayoutParams.WRAP_CONTENT,
              WindowManager.LayoutParams.WRAP_CONTENT,
              if (Build.VERSION.SDK_INT >= 26) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
              WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
              PixelFormat.TRANSLUCENT
      ).apply {
        // Only the gravity is set, so the window sits at the top of the screen with default x and
        // y offsets.
        gravity = Gravity.TOP
      }
    }
  }

  /**
   * Both callbacks receive the raw field text, with no trimming.
   */
  interface SettingsListener {
    fun onSend(message: String)
    fun onTelop(message: String)
  }

  fun hide() {
    // Guarded so that repeated hides do not try to remove a view the window manager no longer
    // holds.
    if (isAttached()) {
      DisplayHelper.getWindowManager(context).removeView(this)
    }
  }

  /**
   * Display mode: shows the telop text and edit button and hides the input. Focus returns to the
   * panel itself.
   */
  fun showTelopDisplay() {
    telopEditButton.visibility = View.VISIBLE
    telopText.visibility = View.VISIBLE
    telopEditText.visibility = View.GONE

    this.requestFocus()
  }

  fun show() {
    // Guarded against adding the same view twice. Each show starts in display mode.
    if (isDetached()) {
      showTelopDisplay()
      DisplayHelper.getWindowManager(context).addView(this, createLayoutParams())
    }
  }

  /**
   * This only sets the text; it does not change the mode.
   */
  fun showTelop(telop: String) {
    telopText.text = telop
  }

  @OnClick(R.id.telop_edit_button)
  fun onTelopEditClicked() {
    telopEditButton.visibility = View.GONE
    telopText.visibility = View.GONE
    telopEditText.visibility = View.VISIBLE
    telopEditText.requestFocus()

    DisplayHelper.inputMethodManager(context).showKeyboard(this)
  }

  /**
   * Runs on any editor action from the telop field, whatever its action ID. The text is passed on
   * even when it is empty.
   */
  @OnEditorAction(R.id.telop_edit_text)
  fun onTelopChanged(): Boolean {
    // The text is read before the clear below, which empties the same editable.
    val telop = telopEditText.text.toString()
    listener.onTelop(telop)
    telopEditText.text.clear()
    showTelop(telop)
    // The keyboard is hidden after the switch back to display mode, and true marks the editor
    // action as handled.
    showTelopDisplay()

    DisplayHelper.inputMethodManager(context).hideKeyboard(this)
    return true
  }

  @OnClick(R.id.send_poll)
  fun onSendPollClicked() {
    val msg = sendPollEditText.text.toString()
    // An empty poll is not sent, but the field is still cleared and the overlay still closes.
    if (msg.isNotEmpty())
      listener.onSend(msg)
    sendPollEditText.text.clear()

    DisplayHelper.inputMethodManager(context).hideKeyboard(this)

    hide()
  }

  @OnClick(R.id.close)
  fun onCloseClicked() {
    hide()
  }

}
