/*
 * Carries the Int time value of an incoming timeup message.
 */
package com.ralsavik.streaming.html5.websocket.message.`in`

import com.google.gson.annotations.SerializedName

data class Html5Timeup(
        @SerializedName("time") val time: Int
)
