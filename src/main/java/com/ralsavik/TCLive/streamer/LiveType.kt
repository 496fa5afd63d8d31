/*
 * Lists each streaming type with its input codecs, an optional output video codec (null for Old
 * and Html5), and flags for MediaCodec use and portrait support; the two H264/AAC types are
 * exactly the ones with both flags true.
 */
package com.ralsavik.TCLive.streamer

import com.ralsavik.domainmodule.infra.live.AudioCodec
import com.ralsavik.domainmodule.infra.live.VideoCodec

enum class LiveType(
    val inputVideoCodec: VideoCodec,
    val inputAudioCodec: AudioCodec,
    val outputVideoCodec: VideoCodec?,
    val useMediaCodec: Boolean,
    val supportPortraitLive: Boolean
) {
    Old(
        VideoCodec.VP8,
        AudioCodec.OPUS,
        null,
        false,
        false
    ),
    Html5(
        VideoCodec.H264,
        AudioCodec.AAC,
        null,
        true,
        true
    ),
    NewSolrezaApi15(
        VideoCodec.VP8,
        AudioCodec.OPUS,
        VideoCodec.Jpeg,
        false,
        false
    ),
    NewSolrezaApi21(
        VideoCodec.H264,
        AudioCodec.AAC,
        VideoCodec.VP8,
        true,
        true
    ),
}
