/*
 * Adjusts a stream bitrate from round-trip time samples, with one update call per sample. Each
 * call records the RTT and may switch between normal and low bandwidth modes. It then steers the
 * bitrate toward the top of the normal range and subtracts an RTT penalty. The current mode
 * chooses which parameter set supplies the gains, floor, step and reporting interval.
 */
package com.ralsavik.streaming.bandwidth

import kotlin.math.max

class BandwidthController(
    private val normalBandwidthParam: BandwidthParams,
    private val lowBandwidthParam: BandwidthParams,
    private var bandwidthMode: BandwidthMode,
    private var bitrate: Float,
) {
    /**
     * The last bitrate sent through the change callback. It starts as the constructor bitrate
     * truncated, and each new rounded value is compared against it.
     */
    var targetBitrate: Int = bitrate.toInt()
        private set

    private var previousError = bitrate
    private val rttHistory = mutableListOf<Long>()

    val isLowBandwidthMode: Boolean
        get() = bandwidthMode == BandwidthMode.Low
    private val bitrateKp: Float
        get() = currentParams.bitrateKp
    /**
     * Keeps enough samples for whichever mode needs the longer streak, and the oldest entry is
     * dropped first.
     */
    private val historySize =
        max(normalBandwidthParam.outOfRangeCountFrame, lowBandwidthParam.outOfRangeCountFrame)
    private val bitrateKd = 0.001f
    private var framesSinceChange = 0
    private val currentParams: BandwidthParams
        get() = if (bandwidthMode == BandwidthMode.Low) lowBandwidthParam else normalBandwidthParam
    private val minBitrate: Float
        get() = currentParams.bitrateRange.start
    private val rttKp: Float
        get() = currentParams.rttKp

    private val step: Int
        get() = currentParams.step

    fun update(
        rtt: Long,
        onBandwidthModeChanged: (Boolean) -> Unit,
        onBitRateChangeRequested: (Int) -> Unit,
    ) {
        rttHistory.add(rtt)
        if (rttHistory.size > historySize) {
            rttHistory.removeAt(0)
        }
        if (bandwidthMode == BandwidthMode.Low) {
            // Leaving low mode needs two things: the bitrate must have risen past the top of the
            // low range, and a full streak of RTTs must sit under the low threshold. The bitrate
            // can rise that far because the clamp below always caps at the top of the normal
            // range.
            if (bitrate > lowBandwidthParam.bitrateRange.endInclusive && rttHistory.size >= lowBandwidthParam.outOfRangeCountFrame) {
                if (rttHistory.takeLast(lowBandwidthParam.outOfRangeCountFrame)
                        .all { it < lowBandwidthParam.rttThreshold }
                ) {
                    bandwidthMode = BandwidthMode.Normal
                    onBandwidthModeChanged(false)
                }
            }
        } else if (bandwidthMode == BandwidthMode.Normal && rttHistory.size >= normalBandwidthParam.outOfRangeCountFrame) {
            // Entering low mode needs every one of the last outOfRangeCountFrame RTTs above the
            // normal threshold, so a single lower sample breaks the streak.
            if (rttHistory.takeLast(normalBandwidthParam.outOfRangeCountFrame)
                    .all { it > normalBandwidthParam.rttThreshold }
            ) {
                bandwidthMode = BandwidthMode.Low
                onBandwidthModeChanged(true)
            }
        }

        // PD control towards the maximum bitrate, reduced further in proportion to the RTT
        val desiredBitrate = normalBandwidthParam.bitrateRange.endInclusive
        val error = bitrate - desiredBitrate
        val d = error - previousError
        // Example: bitrate 1000, top 2000, Kp 0.1 and previous error -1000 give error -1000, d 0
        // and delta -100. With rtt 50 and rttKp 1, the new bitrate is 1000 + 100 - 50 = 1050.
        val delta = bitrateKp * error + bitrateKd * d
        previousError = error

        bitrate = minOf(
            maxOf(
                bitrate - delta - rtt * rttKp,
                minBitrate,
            ),
            desiredBitrate
        )

        // Rounds down to a multiple of step, but not below the mode floor. With step 100, 1050
        // becomes 1000.
        val targetBitrate = maxOf(
            (bitrate.toInt() / step) * step,
            minBitrate.toInt(),
        )

        // A new target is reported only after more than minimumIntervalFrame calls since the last
        // report; until then the change waits for a later update.
        framesSinceChange++
        if (this.targetBitrate != targetBitrate && framesSinceChange > currentParams.minimumIntervalFrame) {
            framesSinceChange = 0
            this.targetBitrate = targetBitrate
            onBitRateChangeRequested(targetBitrate)
        }
    }
}
