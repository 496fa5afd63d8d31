/*
 * Builds the audio and video manifests for a stream from a LiveMode. The stereo flag selects the
 * channel count, channel mask and bit rate together, and portrait mode changes how the video size
 * is derived. The radio variant reuses the normal video manifest with a fixed low frame rate.
 */
package com.ralsavik.streaming.html5

import com.ralsavik.domainmodule.infra.live.AudioManifest
import com.ralsavik.domainmodule.infra.live.H264EncodeMode
import com.ralsavik.domainmodule.infra.live.H264Settings
import com.ralsavik.domainmodule.infra.live.LiveMode
import com.ralsavik.domainmodule.infra.live.VideoManifest

/**
 * Sample rate is used as configured in both cases, while stereo gives 2 channels with
 * aacStereoBitRate and mono gives 1 channel with aacBitRate.
 */
internal fun LiveMode.toHtml5AudioManifest(isStereo: Boolean): AudioManifest {
    val sampleRate = audio.sampleRate
    val channelCount = if (isStereo) 2 else 1
    // Android channel masks: 12 = stereo input, 16 = mono input
    val channelConfig = if (isStereo) 12 else 16
    val bitRate = if (isStereo) audio.aacStereoBitRate else audio.aacBitRate
    return AudioManifest(
        sampleRate = sampleRate,
        channelCount = channelCount,
        channelMask = channelConfig,
        bitRate = bitRate
    )
}

/**
 * Keeps the size, bit rate and H.264 settings of the regular manifest and overrides only frameRate
 * to 3 and iFrameInterval to 6.
 */
internal fun LiveMode.toHtml5RadioVideoManifest(
    isPortrait: Boolean,
    scale: Float
): VideoManifest = toHtml5VideoManifest(isPortrait, scale).copy(
    frameRate = 3,
    iFrameInterval = 6
)

internal fun LiveMode.toHtml5VideoManifest(
    isPortrait: Boolean,
    scale: Float
): VideoManifest {
    val width: Int
    val height: Int
    // In portrait the source width is ignored, the width takes the source height, and the height
    // is that height times scale, truncated; for example, height 720 with scale 1.5 gives 720 by
    // 1080.
    if (isPortrait) {
        width = video.height
        height = (video.height * scale).toInt()
    } else {
        width = video.width
        height = video.height
    }
    val frameRate = video.frameRate
    val bitRate = video.h264BitRate
    // Only the exact lowercase "crf" selects CRF, so "CRF", an empty string or any other value
    // falls back to VBR.
    val h264Mode = when (video.h264EncodeMode) {
        "crf" -> H264EncodeMode.CRF
        "vbr" -> H264EncodeMode.VBR
        else -> H264EncodeMode.VBR
    }
    val h264Quality = video.h264Quality

    return VideoManifest.create(
        width = width,
        height = height,
        frameRate = frameRate,
        bitRate = bitRate,
        h264Settings = H264Settings(h264Mode, h264Quality)
    )
}
