package shared.collabo.media.manifest

import android.media.AudioFormat
import com.ralsavik.domainmodule.infra.live.AudioCodec
import com.ralsavik.domainmodule.infra.live.AudioManifest
import com.ralsavik.domainmodule.infra.live.LiveMode
import com.ralsavik.domainmodule.infra.live.VideoCodec
import com.ralsavik.domainmodule.infra.live.VideoManifest
import com.ralsavik.streaming.html5.toHtml5AudioManifest
import com.ralsavik.streaming.html5.toHtml5VideoManifest

/**
 * The group-live video manifest: the HTML5 one (size from the orientation and ratio, frame rate
 * and H.264 settings of the live mode), with the VP8 bit rate and no H.264 settings for codecs
 * other than H.264.
 */
fun createVideoManifest(
    liveMode: LiveMode,
    videoCodec: VideoCodec,
    isPortrait: Boolean,
    aspectRatio: Float
): VideoManifest {
    val manifest = liveMode.toHtml5VideoManifest(isPortrait, aspectRatio)
    return if (videoCodec == VideoCodec.H264) {
        manifest
    } else {
        VideoManifest.create(
            width = manifest.width,
            height = manifest.height,
            frameRate = manifest.frameRate,
            bitRate = liveMode.video.vp8BitRate
        )
    }
}

/**
 * The group-live audio manifest, always mono: AAC takes the HTML5 mono manifest; Opus the live
 * mode's sample rate with its mono Opus bit rate.
 */
fun createAudioManifest(liveMode: LiveMode, audioCodec: AudioCodec): AudioManifest =
    when (audioCodec) {
        AudioCodec.AAC -> liveMode.toHtml5AudioManifest(false)
        AudioCodec.OPUS -> AudioManifest(
            sampleRate = liveMode.audio.sampleRate,
            channelCount = 1,
            // Android channel mask 16 = mono input
            channelMask = AudioFormat.CHANNEL_IN_MONO,
            bitRate = liveMode.audio.opusBitRate
        )
    }
