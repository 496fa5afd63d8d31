/*
 * Carries current and total viewer counts, both read as Int.
 */
package com.ralsavik.streaming.html5.websocket.message.`in`

import com.google.gson.annotations.SerializedName

data class Html5ViewerCount(
        @SerializedName("current") val current: Int,
        @SerializedName("total") val total: Int
)
