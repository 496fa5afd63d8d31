/*
 * Error variant of the sealed ScreenCastResponse, carrying a type string, a numeric code and a
 * text. Its constructor is private.
 */
package com.ralsavik.TCLive.screencast.model.api

import com.google.gson.annotations.SerializedName

data class ScreenCastErrorResponse private constructor(
    @SerializedName("type")
    val type: String,
    @SerializedName("code")
    val code: Int,
    @SerializedName("text")
    val text: String
): ScreenCastResponse()
