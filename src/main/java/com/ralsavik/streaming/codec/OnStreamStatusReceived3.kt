package com.ralsavik.streaming.codec

import app.solreza.stream.model.StreamStatus

/**
 * Reports status.onFull() and returns normally. callbackField is only read.
 */
internal class OnStreamStatusReceived3(
        private val holder: CodecStateHolder,
        private val status: StreamStatus
) : () -> kotlin.Unit {

    override fun invoke() { holder.gateway.callbackField; status.onFull() }
}
