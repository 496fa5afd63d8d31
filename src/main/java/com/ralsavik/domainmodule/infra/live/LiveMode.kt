/*
 * Describes a live streaming mode with its labels and its audio, image and video settings. It is
 * built either from a comma-separated string or from a LiveModeResponse. Both factories pick the
 * 3G or Wi-Fi values through is3G and request a 48000 sample rate.
 */
package com.ralsavik.domainmodule.infra.live

import com.ralsavik.apiv3.livemode.LiveModeResponse

data class LiveMode(
    val liveCode: String,
    val name: String,
    val description: String,
    val subTitle: String,
    val audio: AudioConfig,
    val image: ImageSize,
    val video: VideoSettings,
    val isSuper: Boolean,
    val useCamera: Boolean
) {
  companion object Factory {
    @JvmStatic
    fun parseCsv(csv: String, is3G: Boolean): LiveMode {
      val pValues = csv.split(',')
      // For 3G, each offset-based numeric field sits one position later; the four text fields at
      // indexes 0 to 3 do not shift.
      val offset = if (is3G) 1 else 0

      val maxFrameRate = pValues[offset + 4].toInt()
      // Parsed but not used; a malformed field still fails here.
      pValues[offset + 8].toInt()
      val vp8BitRate = pValues[offset + 10].toInt()
      val movieWidth = pValues[offset + 16].toInt()
      val movieHeight = pValues[offset + 18].toInt()

      // The H.264 bit rate is vp8BitRate times 800 divided by maxFrameRate, so 40 and 10 give
      // 3200; a zero or negative input gives 320000.
      val h264BitRate = if (vp8BitRate > 0 && maxFrameRate > 0) {
        ((vp8BitRate * 10 * 8 * 10).toFloat() / maxFrameRate).toInt()
      } else {
        320000
      }
      val opusSupport = pValues[4 + 16].toInt() == 1

      // The CSV path has no encode mode or quality fields, so it uses crf at 23, sets isSuper to
      // false and passes h264BitRate into both bit-rate slots.
      return LiveMode(
          pValues[0],
          pValues[1],
          pValues[2],
          pValues[3],
          AudioConfig.create(48000, 64000, 64000, 64000, 64000),
          ImageSize(movieWidth, movieHeight),
          VideoSettings(
              maxFrameRate,
              h264BitRate,
              h264BitRate,
              "crf",
              23,
              movieWidth, movieHeight),
          false,
          opusSupport)
    }

    /**
     * Every response bit rate is multiplied by 1000 before it is stored.
     */
    fun fromResponse(response: LiveModeResponse, is3G: Boolean): LiveMode {
      val mode = if (is3G) response.params.threeG else response.params.wifi
      return LiveMode(response.code, response.name, response.description, response.subTitle,
          AudioConfig.create(48000, mode.aacBitRate * 1000, mode.aacStereoBitRate * 1000,
              mode.opusBitRate * 1000, mode.opusStereoBitRate * 1000),
          video = VideoSettings(mode.maxFrame, mode.vp8BitRate * 1000, mode.h264BitRate * 1000,
              mode.h264EncodeMode, mode.h264Quality, mode.movieWidth, mode.movieHeight),
          isSuper = mode.isSuper,
          useCamera = response.isRequireCamera,
          image = ImageSize(mode.movieWidth, mode.movieHeight))
    }
  }
}
