/*
 * Holds a sample rate and AAC and Opus bit rates; the create factory replaces a sample rate that
 * SampleRateSupport rejects with 44100.
 */
package com.ralsavik.domainmodule.infra.live

import com.ralsavik.base.utils.audio.SampleRateSupport

data class AudioConfig(
    val sampleRate: Int,
    val aacBitRate: Int,
    val aacStereoBitRate: Int,
    val opusBitRate: Int,
    val opusStereoBitRate: Int
) {
  override fun toString(): String =
      "Audio(sampleRate=$sampleRate, aacBitRate=$aacBitRate, aacStereoBitRate=$aacStereoBitRate, " +
          "opusBitRate=$opusBitRate, opusStereoBitRate=$opusStereoBitRate)"

  companion object Factory {
    /**
     * For example, create(48000, ...) keeps 48000 only when the device check accepts it, and all
     * four bit rates pass through unchanged.
     */
    fun create(sampleRate: Int, aacBitRate: Int, aacStereoBitRate: Int, opusBitRate: Int, opusStereoBitRate: Int) =
        AudioConfig(
            if (SampleRateSupport.instance.isSampleRateSupported(sampleRate)) sampleRate else 44100,
            aacBitRate, aacStereoBitRate, opusBitRate, opusStereoBitRate)
  }
}
