package com.ralsavik.streaming.codec

import app.solreza.stream.model.StreamStatus

/**
 * Reports status.onError() and returns normally. callbackField is only read.
 */
internal class OnStreamStatusReceived5(
        private val holder: CodecStateHolder,
        private val status: StreamStatus
) : () -> kotlin.Unit {

    override fun invoke() { holder.gateway.callbackField; status.onError() }
}
