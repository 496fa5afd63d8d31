/*
 * Adds a long-press paste popup to edit texts. A long press reads the clipboard text and, only if
 * there is some, shows a one-item popup menu anchored to the field. Choosing that item appends the
 * clipboard text to the field's current contents, moves the cursor to the end and closes the
 * popup.
 */
package com.ralsavik.TCLive.screencast.view

import android.annotation.SuppressLint
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.PopupMenu
import com.ralsavik.TCLive.R
import com.ralsavik.TCLive.support.ClipboardUtil
import com.ralsavik.TCLive.support.DisplayHelper

object PastePopupHelper {
  /**
   * Replaces any long-click listener already set on the field.
   */
  @SuppressLint("SetTextI18n")
  fun attachPasteOnLongClick(
          editText: EditText
  ) {
    editText.setOnLongClickListener(PasteLongClickListener(editText))
  }

  private class PasteLongClickListener(private val editText: EditText) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
      val ctx = editText.context
      // If the clipboard yields null, no popup is shown and the long press does nothing else here.
      ClipboardUtil.getText(DisplayHelper.clipboardManager(ctx))
              ?.let { pasteText ->
                val popupMenu = PopupMenu(ctx, editText)
                popupMenu.menuInflater.inflate(R.menu.paste_popup_menu, popupMenu.menu)
                val pasteItem = popupMenu.menu.findItem(R.id.paste)
                // The clipboard text is captured when the popup opens, so a clipboard change while
                // the menu is showing does not affect what gets pasted.
                pasteItem.setOnMenuItemClickListener(PasteMenuItemListener(popupMenu, this, pasteText))
                popupMenu.show()
              }

      // The long press is reported as not consumed.
      return false
    }

    private class PasteMenuItemListener(
            private val popupMenu: PopupMenu,
            private val longClickListener: PasteLongClickListener,
            private val clipboardText: CharSequence
    ) : MenuItem.OnMenuItemClickListener {
      override fun onMenuItemClick(contextMenuItem: MenuItem): Boolean {

        // The text is appended rather than inserted at the cursor. Example: field "abc" plus
        // clipboard "xyz" becomes "abcxyz", whatever the selection was.
        longClickListener.editText.setText("${longClickListener.editText.text}$clipboardText")

        longClickListener.editText.setSelection(longClickListener.editText.text.length)

        popupMenu.dismiss()
        return false
      }
    }
  }
}
