/*
 * Status payload with a numeric code; JSON key "text" fills message.
 */
package com.ralsavik.streaming.solreza.websocket.message.`in`

import com.google.gson.annotations.SerializedName

data class SolrezaError(
  @SerializedName("code")
  val code: Int,
  @SerializedName("text")
  val message: String
)
