package com.ralsavik.streaming.recoder.audio

import android.media.AudioManager

/**
 * Each value is an AudioManager stream constant, used as the playback stream.
 */
enum class AudioOutputSource(val value: Int) {
    /**
     * Used to indicate the audio stream for phone calls.
     */
    VoiceCall(AudioManager.STREAM_VOICE_CALL),

    /**
     * Used to indicate the audio stream containing system sounds.
     */
    System(AudioManager.STREAM_SYSTEM),

    /**
     * The audio stream for phone ringing.
     */
    Ring(AudioManager.STREAM_RING),

    /**
     * The audio stream for music playback.
     */
    Music(AudioManager.STREAM_MUSIC),

    /**
     * The audio stream for alarms.
     */
    Alarm(AudioManager.STREAM_ALARM),

    /**
     * The audio stream for notifications.
     */
    Notification(AudioManager.STREAM_NOTIFICATION);

    companion object {
        @JvmStatic
        fun from(value: Int): AudioOutputSource? {
            for (v in values()) {
                if (v.value == value) return v
            }
            return null
        }
    }
}
