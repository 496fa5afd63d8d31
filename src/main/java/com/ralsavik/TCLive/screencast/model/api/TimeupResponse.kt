/*
 * Gson target for a reply carrying a single integer "time" field.
 */
package com.ralsavik.TCLive.screencast.model.api

import com.google.gson.annotations.SerializedName

data class TimeupResponse(
    @SerializedName("time")
    val time: Int
)
