/*
 * Gson target for a connection reply: the numeric id, user identity and names, plus the width,
 * height and a portrait flag.
 */
package com.ralsavik.TCLive.screencast.model.api

import com.google.gson.annotations.SerializedName

data class ConnectedResponse(
    @SerializedName("id")
    val id: Int,
    @SerializedName("userId")
    val userId: String,
    @SerializedName("screenName")
    val screenName: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("width")
    val width: Int,
    @SerializedName("height")
    val height: Int,
    @SerializedName("portrait")
    val portrait: Boolean
)
