package com.ralsavik.base.utils.core

import android.content.Context
import android.media.AudioManager
import android.view.WindowManager

object ContextUtils {
    @JvmStatic
    fun audioManager(context: Context): AudioManager =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
}

fun Context.windowManager(): WindowManager =
    getSystemService(Context.WINDOW_SERVICE) as WindowManager
