/*
 * Holds a mode's frame rate, VP8 and H.264 bit rates, H.264 encode mode and quality, and frame
 * size; toString prints them as Video(...).
 */
package com.ralsavik.domainmodule.infra.live

data class VideoSettings(
    val frameRate: Int,
    val vp8BitRate: Int,
    val h264BitRate: Int,
    val h264EncodeMode: String,
    val h264Quality: Int,
    val width: Int,
    val height: Int
) {
  override fun toString(): String =
      "Video(frameRate=$frameRate, vp8BitRate=$vp8BitRate, h264BitRate=$h264BitRate, " +
          "h264EncodeMode=$h264EncodeMode, h264Quality=$h264Quality, width=$width, height=$height)"
}
