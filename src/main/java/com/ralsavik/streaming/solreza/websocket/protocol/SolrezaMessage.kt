/*
 * Generic JSON envelope pairing a type string with an optional payload, serialized through a
 * caller-supplied Gson.
 */
package com.ralsavik.streaming.solreza.websocket.protocol

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class SolrezaMessage<T : Any>(
    @SerializedName("type") val type: String,
    @SerializedName("data") val data: T?,
) {
    fun toJson(gson: Gson): String = gson.toJson(this)
}
