/*
 * A command whose execute method always throws NullPointerException.
 */
package com.ralsavik.streaming.recoder.camera

internal class PlaceholderCommand {
    fun execute() {
        throw NullPointerException()
    }
}
