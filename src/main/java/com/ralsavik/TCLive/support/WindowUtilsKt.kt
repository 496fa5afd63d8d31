/*
 * Returns the default display's real size metrics, including the areas that system decorations
 * occupy.
 */
package com.ralsavik.TCLive.support

import android.util.DisplayMetrics
import android.view.WindowManager

@Suppress("DEPRECATION")
fun WindowManager.getRealMetrics2(): DisplayMetrics {
    val metrics = DisplayMetrics()
    defaultDisplay.getRealMetrics(metrics)
    return metrics
}
