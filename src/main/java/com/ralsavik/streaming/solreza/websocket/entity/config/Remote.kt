/*
 * Carries the live code, app id, version and device model under short JSON keys.
 */
package com.ralsavik.streaming.solreza.websocket.entity.config

import com.google.gson.annotations.SerializedName

data class Remote(
  @SerializedName("livecode")
  val liveCode: String,
  @SerializedName("app")
  val appId: String,
  @SerializedName("ver")
  val version: String,
  @SerializedName("dev")
  val model: String
)
