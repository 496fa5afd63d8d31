/*
 * Creates one main-looper Handler when the value is initialized and posts each given action to the
 * main thread.
 */
package com.ralsavik.base.infra.os

import android.os.Handler
import android.os.Looper

val uiRunner: (() -> Unit) -> Unit = {
    val handler = Handler(Looper.getMainLooper())
    val func: (() -> Unit) -> Unit = { action -> handler.post(FunctionRunnable(action)) }
    func
}()
