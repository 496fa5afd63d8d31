package com.ralsavik.TCLive.support

import android.content.ClipboardManager

object ClipboardUtil {
    /**
     * The text of the clipboard's first item, or null when the clipboard is empty or holds no
     * text.
     */
    @JvmStatic
    fun getText(clipboardManager: ClipboardManager): CharSequence? {
        val clip = clipboardManager.primaryClip ?: return null
        if (clip.itemCount == 0) {
            return null
        }
        return clip.getItemAt(0).text?.takeIf { it.isNotEmpty() }
    }
}
