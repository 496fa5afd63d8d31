package com.ralsavik.TCLive.streamer

class DelayMonitor {
    private var delayed = false

    fun isDelayed(): Boolean {
        return delayed
    }

    // Delayed when the unacknowledged frames amount to more than three seconds
    fun update(
        frameCount: Int,
        ackCount: Int,
        frameRate: Float
    ) {
        // For example, 90 unacknowledged frames at 30 fps is 3000 ms, which is not delayed. 91
        // frames is about 3033 ms, which is delayed.
        delayed =
            ((frameCount - ackCount) * 1000f / frameRate).toLong() > 3000L
    }

    fun reset() {
        delayed = false
    }
}
