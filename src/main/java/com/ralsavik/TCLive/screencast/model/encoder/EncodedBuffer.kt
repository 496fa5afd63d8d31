package com.ralsavik.TCLive.screencast.model.encoder

/**
 * One encoded frame: its bytes and its presentation time in microseconds, on the
 * System.nanoTime() / 1000 clock that MediaCodec gives for both the audio input and the projected
 * surface.
 */
open class EncodedBuffer(val output: ByteArray, val timestamp: Long) {
    /**
     * The frame's time in milliseconds after the start time elapsedRealtimeUs (same clock), e.g.
     * timestamp 5_250_000 and start 5_000_000 give 250.
     */
    open fun offsetMs(elapsedRealtimeUs: Long): Int {
        return ((timestamp - elapsedRealtimeUs) / 1000).toInt()
    }
}
