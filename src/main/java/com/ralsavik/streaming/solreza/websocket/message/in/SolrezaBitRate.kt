/*
 * Holds audio and video bit rates parsed from JSON as floats.
 */
package com.ralsavik.streaming.solreza.websocket.message.`in`

import com.google.gson.annotations.SerializedName

data class SolrezaBitRate(
  @SerializedName("audio")
  val audioBitRate: Float,
  @SerializedName("video")
  val videoBitRate: Float
)
