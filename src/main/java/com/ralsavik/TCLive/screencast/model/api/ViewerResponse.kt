/*
 * Gson target for viewer counts, holding the current number and the total.
 */
package com.ralsavik.TCLive.screencast.model.api

import com.google.gson.annotations.SerializedName

data class ViewerResponse(
    @SerializedName("current")
    val current: Int,
    @SerializedName("total")
    val total: Int
)
