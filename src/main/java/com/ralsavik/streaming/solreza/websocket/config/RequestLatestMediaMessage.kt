/*
 * Builds a "collabovideosync" SolrezaMessage carrying "video" and "image" flags, both true unless
 * the caller passes false.
 */
package com.ralsavik.streaming.solreza.websocket.config

import com.google.gson.annotations.SerializedName
import com.ralsavik.streaming.solreza.websocket.protocol.SolrezaMessage

data class RequestLatestMediaMessage(
  @SerializedName("video") private val video: Boolean = true,
  @SerializedName("image") private val image: Boolean = true
) {
  fun toEnvelope() = SolrezaMessage("collabovideosync", this)
}
