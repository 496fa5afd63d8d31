package com.ralsavik.TCLive.streamer

class RecentEventCounter {
    private var timestamps: MutableList<Long> = mutableListOf()

    fun recordEvent() {
        // Uses the monotonic nanoTime clock in milliseconds, so wall-clock changes do not affect
        // the window.
        val currentMs = System.nanoTime() / 1000 / 1000
        timestamps += currentMs
    }

    // Drops events older than one second and returns how many remain
    fun countRecent(): Int {
        // An event exactly 1000 ms old still counts.
        val baseMs = (System.nanoTime() / 1000 / 1000) - 1000
        val recent = timestamps.filter { it >= baseMs }
        timestamps = recent.toMutableList()
        return recent.size
    }
}
