/*
 * Gson target for a reply carrying a single "text" string.
 */
package com.ralsavik.TCLive.screencast.model.api

import com.google.gson.annotations.SerializedName

data class MessageResponse (
    @SerializedName("text")
    val text: String
)
