package com.ralsavik.streaming.codec

import app.solreza.stream.model.StreamStatus

/**
 * Reports status.onReconnecting() and returns normally. No holder is touched here.
 */
internal class OnStreamStatusReceived8(
        private val status: StreamStatus
) : () -> kotlin.Unit {

    override fun invoke() { status.onReconnecting() }
}
