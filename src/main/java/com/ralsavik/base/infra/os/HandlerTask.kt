/*
 * Runnable wrapper that lets AbstractHandlerThread post a Kotlin function to its handler.
 */
package com.ralsavik.base.infra.os

internal class HandlerTask(private val func: () -> Unit) : Runnable {
    override fun run() = func()
}
