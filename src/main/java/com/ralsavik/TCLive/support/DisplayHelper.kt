package com.ralsavik.TCLive.support

import android.annotation.TargetApi
import android.app.ActivityManager
import android.content.ClipboardManager
import android.content.Context
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

/**
 * Looks up the system services that the overlays and the screen cast use.
 */
object DisplayHelper {
    @JvmStatic
    fun getWindowManager(context: Context): WindowManager =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    @JvmStatic
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun getMediaProjectionManager(context: Context): MediaProjectionManager =
            context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager

    @JvmStatic
    fun inputMethodManager(context: Context): InputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    @JvmStatic
    fun clipboardManager(context: Context): ClipboardManager =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    @JvmStatic
    fun activityManager(context: Context): ActivityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
}
