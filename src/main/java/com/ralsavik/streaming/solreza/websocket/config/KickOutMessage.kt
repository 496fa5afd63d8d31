/*
 * Wraps a user id, written to JSON as "userid", in a SolrezaMessage of type "collabokickout".
 */
package com.ralsavik.streaming.solreza.websocket.config

import com.google.gson.annotations.SerializedName
import com.ralsavik.streaming.solreza.websocket.protocol.SolrezaMessage

data class KickOutMessage(
  @SerializedName("userid") private val kickOutUserId: String
) {
  fun toEnvelope() = SolrezaMessage("collabokickout", this)
}
