package com.ralsavik.streaming.codec

import app.solreza.stream.model.StreamStatus

/**
 * status.onReconnecting() runs before the throw. No holder is touched here.
 */
internal class OnStreamStatusReceived8(
        private val status: StreamStatus
) : () -> kotlin.Unit {

    // this path always ends in a NullPointerException
    override fun invoke() { status.onReconnecting(); throw NullPointerException() }
}
