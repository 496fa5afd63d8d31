package com.ralsavik.base.utils.audio

import android.media.AudioManager

fun AudioManager.volume(streamType: StreameType): Int = getStreamVolume(streamType.value)

fun AudioManager.maxVolume(streamType: StreameType): Int = getStreamMaxVolume(streamType.value)

/**
 * The output sample rate the device prefers, or null when it reports none.
 */
fun optimumSampleRate(audioManager: AudioManager): Int? =
    audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE)?.toIntOrNull()

/**
 * The output buffer size in frames the device prefers, or null when it reports none.
 */
fun outputFramesPerBuffer(audioManager: AudioManager): Int? =
    audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER)?.toIntOrNull()
