/*
 * Stream kinds; a non-null value becomes the app query parameter.
 */
package com.ralsavik.streaming.html5.api

enum class StreamType(val value: String?) {
    Default(null),
    Screen("screen"),
}
