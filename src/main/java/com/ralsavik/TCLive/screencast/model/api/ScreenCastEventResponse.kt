/*
 * Event variant of the sealed ScreenCastResponse: a type string plus an optional payload of any
 * non-null type T.
 */
package com.ralsavik.TCLive.screencast.model.api

import com.google.gson.annotations.SerializedName

data class ScreenCastEventResponse<T : Any> private constructor(
        @SerializedName("type")
        val type: String,
        @SerializedName("data")
        val data: T?
): ScreenCastResponse()
