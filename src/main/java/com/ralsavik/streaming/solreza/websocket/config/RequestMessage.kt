package com.ralsavik.streaming.solreza.websocket.config

import com.google.gson.annotations.SerializedName
import com.ralsavik.streaming.solreza.websocket.protocol.SolrezaMessage

data class RequestMessage(
  @SerializedName("userId") private val userId: String,
  @SerializedName("in") private val input: InputData,
  @SerializedName("out") private val out: OutputData,
  @SerializedName("groupid") private val groupId: Long?,
  @SerializedName("collaboto") private val parentUserId: String,
  @SerializedName("password") private val password: String,
  @SerializedName("remote") private val remote: RemoteData
) {
  fun toEnvelope() = SolrezaMessage("collaborequest", this)
}
