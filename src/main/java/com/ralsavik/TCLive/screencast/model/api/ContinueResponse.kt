/*
 * Gson target for a reply that carries only an integer "count" field.
 */
package com.ralsavik.TCLive.screencast.model.api

import com.google.gson.annotations.SerializedName

data class ContinueResponse(
    @SerializedName("count")
    val count: Int
)
