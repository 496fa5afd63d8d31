/*
 * Adapts an encoder's frame rate from how far each encoded frame's presentation time lags the wall
 * clock. Each adjustFrameRate call measures that lag, feeds it into a running average, then lowers
 * the rate on a sharp rise and raises it on a fall. The previous lag is kept between calls, so
 * calls should come once per frame in presentation order.
 */
package com.ralsavik.TCLive.streamer

class EncoderFrameRateCalcurator(private val baseTimeMillis: Long,
                                 private val maxFrameRate: Float) {
    /**
     * Starts halfway to the ceiling, e.g. 15 for a maximum of 30.
     */
    var frameRate = maxFrameRate / 2
        private set
    private var lastRoundTripSec = 0.0f
    private var roundTripTotalSec = 0.0f
    private var roundTripCalcCount = 0
    private var roundTripAverageSec = 0.3f

    private fun measureRoundTripSec(presentationTimeMs: Int): Float {
        // Wall-clock milliseconds since baseTimeMillis minus the frame's timestamp, in seconds:
        // 10,500 ms elapsed for a 10,000 ms frame gives 0.5, and a negative lag becomes 0.
        val roundTripSec = (System.nanoTime() / 1000 / 1000 - baseTimeMillis - presentationTimeMs) / 1000f
        return if (roundTripSec < 0.0f) 0.0f else roundTripSec
    }

    private fun decreaseFrameRate() {
        // At or below 3 fps the rate moves down a fixed ladder (2.0 to 1.5, 1.0 to 0.75) and stops
        // at 0.5.
        if (frameRate <= 3.0f) {
            frameRate = when ((frameRate * 100).toInt()) {
                50, 75 -> 0.5f
                100 -> 0.75f
                150 -> 1.0f
                200 -> 1.5f
                250 -> 2.0f
                300 -> 2.5f
                else -> 0.5f
            }
        } else {
            frameRate--
        }
    }

    private fun increaseFrameRate() {
        if (frameRate < 3.0f) {
            // Below 3 fps the rate climbs the same ladder, with 2.5 going to 3.0; an unlisted
            // value restarts at 0.5.
            frameRate = when ((frameRate * 100).toInt()) {
                20 -> 0.5f
                50 -> 0.75f
                75 -> 1.0f
                100 -> 1.5f
                150 -> 2.0f
                200 -> 2.5f
                250 -> 3.0f
                else -> 0.5f
            }
        } else {
            frameRate++
        }

        // Both branches can overshoot, so the result is clamped to maxFrameRate.
        if (frameRate > maxFrameRate) {
            frameRate = maxFrameRate
        }
    }

    // Averages the round trip over the samples taken so far; the value stays fixed after 500 samples
    private val roundTripAverager: (Float, Float, Float) -> Float = { lastRoundTripSec, roundTripSec, frameRate ->
        var result = roundTripAverageSec
        if (roundTripCalcCount < 500) {
            // Each sample is twice the previous lag minus the current lag minus one frame
            // interval; negative samples are dropped and not counted.
            val slideSecAverage = 2 * lastRoundTripSec - roundTripSec - 1 / frameRate
            if (slideSecAverage >= 0f) {
                roundTripTotalSec += slideSecAverage
                roundTripCalcCount++
                if (roundTripCalcCount > 30) {
                    // Only after more than 30 kept samples does the mean replace the 0.3 s
                    // default, and it is capped at 1.5 s.
                    result = roundTripTotalSec / roundTripCalcCount
                    if (result > 1.5f) {
                        result = 1.5f
                    }
                    roundTripAverageSec = result
                }
            }
        }

        result
    }

    fun adjustFrameRate(presentationTimeMs: Int): Float {
        val roundTripSec = measureRoundTripSec(presentationTimeMs)
        val roundTripAvSec = roundTripAverager(lastRoundTripSec, roundTripSec, frameRate)

        when {
            // Slow down if the lag grew by more than 0.7 frame intervals (at 10 fps, from 0.20 to
            // 0.30 s), or if it sits over 3 intervals above the average.
            lastRoundTripSec + 0.7f / frameRate < roundTripSec ||
                    roundTripSec > roundTripAvSec + 3.0f / frameRate
            -> {
                decreaseFrameRate()
            }

            // A shrinking lag raises the rate; an unchanged or slightly grown lag leaves it as is.
            lastRoundTripSec > roundTripSec -> {
                increaseFrameRate()
            }
        }

        // Kept for the next call; the first call compares against 0.
        lastRoundTripSec = roundTripSec
        return frameRate
    }
}
