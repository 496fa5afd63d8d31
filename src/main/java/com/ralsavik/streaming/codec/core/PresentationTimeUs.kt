package com.ralsavik.streaming.codec.core

/**
 * A presentation time in microseconds on the monotonic clock (System.nanoTime() / 1000), the same
 * clock the streamers take their start times in milliseconds from.
 */
data class PresentationTimeUs(val value: Long) {

    /**
     * Milliseconds from startMilliseconds to this time, e.g. 5_000_000 us after a 4000 ms start
     * gives 1000.
     */
    fun elapsedSince(startMilliseconds: Long): Long = value / 1000 - startMilliseconds

    fun elapsedMillisSince(startMilliseconds: Long): Long = elapsedSince(startMilliseconds)

    companion object {
        @JvmStatic
        fun now(): PresentationTimeUs = PresentationTimeUs(System.nanoTime() / 1000)

        @JvmStatic
        fun create(): PresentationTimeUs = now()

        /** The time of a frame that carries no media time (an empty end-of-stream frame). */
        @JvmStatic
        fun empty(): PresentationTimeUs = PresentationTimeUs(0)
    }
}
