/*
 * Gson model of the server-host JSON, which holds its webm entry.
 */
package com.ralsavik.streaming.html5.api

import com.google.gson.annotations.SerializedName

data class GetWebSocketServerHostResponse(
        @SerializedName("webm")
        val webm: WebmResponse
)
