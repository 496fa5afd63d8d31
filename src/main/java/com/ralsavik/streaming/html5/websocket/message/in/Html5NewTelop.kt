/*
 * Carries incoming telop text; the JSON key is text, not telop.
 */
package com.ralsavik.streaming.html5.websocket.message.`in`

import com.google.gson.annotations.SerializedName

data class Html5NewTelop(
        @SerializedName("text") val telop: String
)
