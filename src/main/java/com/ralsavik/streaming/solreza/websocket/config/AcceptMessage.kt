/*
 * Wraps a user id, written to JSON as "userid", in a SolrezaMessage of type "collaboaccept".
 */
package com.ralsavik.streaming.solreza.websocket.config

import com.google.gson.annotations.SerializedName
import com.ralsavik.streaming.solreza.websocket.protocol.SolrezaMessage

data class AcceptMessage(
  @SerializedName("userid") private val accpetUserId: String
) {
  fun toEnvelope() = SolrezaMessage("collaboaccept", this)
}
