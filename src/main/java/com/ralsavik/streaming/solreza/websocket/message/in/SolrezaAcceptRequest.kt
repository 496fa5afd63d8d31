/*
 * Payload of the collaborequest message, carrying the requesting user's info under "user".
 */
package com.ralsavik.streaming.solreza.websocket.message.`in`

import com.google.gson.annotations.SerializedName
import com.ralsavik.streaming.solreza.websocket.model.SolrezaUserInfo

data class SolrezaAcceptRequest(
  @SerializedName("user")
  val user: SolrezaUserInfo,
)
