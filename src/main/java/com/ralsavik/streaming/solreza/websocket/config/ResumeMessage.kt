/*
 * Carries the same fields and JSON keys as RequestMessage but wraps them as a "collaboresume"
 * SolrezaMessage. Unlike RequestMessage it is a plain class, so it has no generated equals,
 * hashCode, toString or copy.
 */
package com.ralsavik.streaming.solreza.websocket.config

import com.google.gson.annotations.SerializedName
import com.ralsavik.streaming.solreza.websocket.protocol.SolrezaMessage
import com.ralsavik.streaming.solreza.websocket.entity.config.InputData
import com.ralsavik.streaming.solreza.websocket.entity.config.OutputData
import com.ralsavik.streaming.solreza.websocket.entity.config.Remote

class ResumeMessage(
  @SerializedName("userId") private val userId: String,
  @SerializedName("in") private val input: InputData,
  @SerializedName("out") private val out: OutputData,
  @SerializedName("groupid") private val groupId: Long?,
  @SerializedName("collaboto") private val parentUserId: String,
  @SerializedName("password") private val password: String,
  @SerializedName("remote") private val remote: Remote
) {
  fun toEnvelope() = SolrezaMessage("collaboresume", this)
}
