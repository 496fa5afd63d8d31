/*
 * Adapts a Kotlin function to a Runnable so it can be posted to a Handler.
 */
package com.ralsavik.base.infra.os

internal class FunctionRunnable(private val action: () -> Unit) : Runnable {
    override fun run() = action()
}
