/*
 * Turns an HTML string into styled text, using the legacy-mode parser on Android N and later and
 * the older deprecated overload below that.
 */
package com.ralsavik.TCLive.support

import android.os.Build
import android.text.Html
import android.text.Spanned

object HtmlHelper {
    fun parseHtml(html: String): Spanned {
        val spanned: Spanned
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("deprecation")
            spanned = Html.fromHtml(html)
        }
        return spanned
    }
}
