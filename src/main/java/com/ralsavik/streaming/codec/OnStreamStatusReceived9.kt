package com.ralsavik.streaming.codec

import app.solreza.stream.model.StreamStatus

/**
 * Reports status.onResumed() and returns normally. callbackField is only read.
 */
internal class OnStreamStatusReceived9(
        private val holder: CodecStateHolder,
        private val status: StreamStatus
) : () -> kotlin.Unit {

    override fun invoke() { holder.gateway.callbackField; status.onResumed() }
}
