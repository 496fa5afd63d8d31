/*
 * Bundles a user id, input and output settings, an optional group id, a "collaboto" user id, a
 * password and remote settings into a "collaborequest" SolrezaMessage.
 */
package com.ralsavik.streaming.solreza.websocket.config

import com.google.gson.annotations.SerializedName
import com.ralsavik.streaming.solreza.websocket.protocol.SolrezaMessage
import com.ralsavik.streaming.solreza.websocket.entity.config.InputData
import com.ralsavik.streaming.solreza.websocket.entity.config.OutputData
import com.ralsavik.streaming.solreza.websocket.entity.config.Remote

data class RequestMessage(
  @SerializedName("userId") private val userId: String,
  @SerializedName("in") private val input: InputData,
  @SerializedName("out") private val out: OutputData,
  @SerializedName("groupid") private val groupId: Long?,
  @SerializedName("collaboto") private val parentUserId: String,
  @SerializedName("password") private val password: String,
  @SerializedName("remote") private val remote: Remote
) {
  /**
   * The envelope holds this object itself, so the JSON keys come from the SerializedName values,
   * such as "in" and "out", not from the Kotlin property names.
   */
  fun toEnvelope() = SolrezaMessage("collaborequest", this)
}
