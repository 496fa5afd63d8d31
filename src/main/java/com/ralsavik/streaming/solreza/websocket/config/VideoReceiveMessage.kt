/*
 * Sends two flags, JSON fields "video" and "still", as a "collaborecvmode" SolrezaMessage to
 * choose which media are received.
 */
package com.ralsavik.streaming.solreza.websocket.config

import com.google.gson.annotations.SerializedName
import com.ralsavik.streaming.solreza.websocket.protocol.SolrezaMessage

data class VideoReceiveMessage(
  @SerializedName("video") private val needVideo: Boolean,
  @SerializedName("still") private val receiveStillImage: Boolean
) {
  fun toEnvelope() = SolrezaMessage("collaborecvmode", this)
}
