package com.ralsavik.base.utils.audio

import android.media.AudioManager

/**
 * AudioManager stream types. BluetoothSco is the stream Android routes SCO headset audio through
 * (STREAM_BLUETOOTH_SCO, 6, not part of the public API).
 */
enum class StreameType(val value: Int) {
    VoiceCall(AudioManager.STREAM_VOICE_CALL),
    System(AudioManager.STREAM_SYSTEM),
    Ring(AudioManager.STREAM_RING),
    Music(AudioManager.STREAM_MUSIC),
    Alarm(AudioManager.STREAM_ALARM),
    Notification(AudioManager.STREAM_NOTIFICATION),
    BluetoothSco(6),
    Dtmf(AudioManager.STREAM_DTMF);

    companion object {
        fun fromValue(value: Int): StreameType? = values().firstOrNull { it.value == value }
    }
}
