/*
 * Gson model of the webm entry; Html5StreamServerProvider reads host from it to build the socket
 * address.
 */
package com.ralsavik.streaming.html5.api

import com.google.gson.annotations.SerializedName

data class WebmResponse(
        @SerializedName("host")
        val host: String,
        @SerializedName("proto")
        val proto: String
)
