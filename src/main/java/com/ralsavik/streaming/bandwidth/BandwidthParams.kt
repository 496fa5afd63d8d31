/*
 * Per-mode tuning for the bitrate controller: bitrate range, rounding step, RTT threshold, streak
 * length, reporting interval and gains.
 */
package com.ralsavik.streaming.bandwidth

data class BandwidthParams(
    val bitrateRange: ClosedFloatingPointRange<Float>,
    val step: Int,
    val rttThreshold: Long,
    val outOfRangeCountFrame: Int,
    val minimumIntervalFrame: Int,
    val bitrateKp: Float,
    val rttKp: Float,
)
