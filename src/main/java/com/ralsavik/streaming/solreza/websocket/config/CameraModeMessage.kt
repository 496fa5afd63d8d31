/*
 * Carries a camera mode string as the JSON field "mode" and wraps it in a "collabocameramode"
 * SolrezaMessage.
 */
package com.ralsavik.streaming.solreza.websocket.config

import com.google.gson.annotations.SerializedName
import com.ralsavik.streaming.solreza.websocket.protocol.SolrezaMessage

data class CameraModeMessage(
  @SerializedName("mode") private val facing: String
) {
  fun toEnvelope() = SolrezaMessage("collabocameramode", this)
}
