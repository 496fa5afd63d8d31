/*
 * Wraps any payload with a string type tag, so Gson writes it as an object with "type" and "data"
 * keys.
 */
package com.ralsavik.TCLive.screencast.model.api

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class Envelope<T>(
        @SerializedName("type")
        private val type: String,
        @SerializedName("data")
        private val data: T
) {

    /**
     * Serializes this wrapper with the Gson instance passed in, so the output follows that
     * instance's settings.
     */
    fun toJson(gson: Gson): String =
            gson.toJson(this)

}
