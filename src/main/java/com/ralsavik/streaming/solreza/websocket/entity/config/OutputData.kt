/*
 * Describes the requested output codecs for Gson; callers must give the video codec, while audio
 * falls back to the Opus raw value.
 */
package com.ralsavik.streaming.solreza.websocket.entity.config

import com.google.gson.annotations.SerializedName
import com.ralsavik.domainmodule.infra.live.AudioCodec

data class OutputData(
  @SerializedName("video")
  val video: Video,
  @SerializedName("audio")
  val audio: Audio = Audio()
) {
  data class Video(
    @SerializedName("codec")
    val codec: Int
  )

  data class Audio(
    @SerializedName("codec")
    val codec: Int = AudioCodec.OPUS.rawValue
  )
}
