/*
 * Hides or shows the soft keyboard for a view: hiding goes through the view's window token, and
 * showing is an implicit request.
 */
package com.ralsavik.TCLive.support

import android.view.View
import android.view.inputmethod.InputMethodManager

fun InputMethodManager.hideKeyboard(view: View) {
    hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
}

fun InputMethodManager.showKeyboard(view: View) {
    showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}
