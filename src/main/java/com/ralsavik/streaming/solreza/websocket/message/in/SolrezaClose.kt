package com.ralsavik.streaming.solreza.websocket.message.`in`

import com.google.gson.annotations.SerializedName

/**
 * Same shape as SolrezaError; JSON "text" maps to message.
 */
data class SolrezaClose(
  @SerializedName("code")
  val code: Int,
  @SerializedName("text")
  val message: String
)
