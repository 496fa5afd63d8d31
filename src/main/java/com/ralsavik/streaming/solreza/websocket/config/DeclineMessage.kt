/*
 * Holds a mode string and a user id, as JSON fields "mode" and "userid", wrapped in a
 * "collabodecline" SolrezaMessage.
 */
package com.ralsavik.streaming.solreza.websocket.config

import com.google.gson.annotations.SerializedName
import com.ralsavik.streaming.solreza.websocket.protocol.SolrezaMessage

data class DeclineMessage(
  @SerializedName("mode") private val mode: String,
  @SerializedName("userid") private val declineUserId: String
) {
  fun toEnvelope() = SolrezaMessage("collabodecline", this)
}
