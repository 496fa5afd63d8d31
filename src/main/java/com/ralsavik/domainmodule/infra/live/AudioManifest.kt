/*
 * Describes an audio stream by sample rate, channel count, channel mask and bit rate.
 */
package com.ralsavik.domainmodule.infra.live

data class AudioManifest(
    val sampleRate: Int,
    val channelCount: Int,
    val channelMask: Int,
    val bitRate: Int
)
