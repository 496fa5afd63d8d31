/*
 * Holds the Gson-mapped description of an input stream: optional video settings (codec, frame
 * rate, size, rotation) and required audio settings, with rotate defaulting to 0 when a Kotlin
 * caller omits it.
 */
package com.ralsavik.streaming.solreza.websocket.entity.config

import com.google.gson.annotations.SerializedName

data class InputData(
  @SerializedName("video")
  val video: Video?,
  @SerializedName("audio")
  val audio: Audio
) {
  data class Video(
    @SerializedName("codec")
    val codec: Int,
    @SerializedName("fps")
    val fps: Int,
    @SerializedName("width")
    val width: Int,
    @SerializedName("height")
    val height: Int,
    @SerializedName("rotate")
    val rotate: Int = 0
  )

  data class Audio(
    @SerializedName("codec")
    val codec: Int,
    @SerializedName("samplerate")
    val sampleRate: Int,
    @SerializedName("channelnum")
    val channelNum: Int
  )

}
