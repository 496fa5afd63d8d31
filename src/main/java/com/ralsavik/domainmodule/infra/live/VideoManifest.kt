/*
 * Builds a video stream description with a default key frame interval of 6 and no H.264 settings.
 * Its private constructor leaves create as the only entry, so width and height are always at least
 * 96 and even.
 */
package com.ralsavik.domainmodule.infra.live

data class VideoManifest private constructor(
  val width: Int,
  val height: Int,
  val frameRate: Int,
  val bitRate: Int,
  val iFrameInterval: Int,
  val h264Settings: H264Settings?
) {
  companion object {
    fun create(width: Int, height: Int, frameRate: Int,
        bitRate: Int,
        iFrameInterval: Int = 6, h264Settings: H264Settings? = null): VideoManifest {
      // Rounds a dimension down to an even value.
      fun normalizeSize(size: Int): Int = size / 2 * 2
      // Clamping runs before rounding, so 95 becomes 96 and 1081 becomes 1080.
      return VideoManifest(
        normalizeSize(if (width < 96) 96 else width),
        normalizeSize(if (height < 96) 96 else height),
        frameRate,
        bitRate,
        iFrameInterval,
        h264Settings)
    }
  }
}
