package com.ralsavik.streaming.codec

import app.solreza.stream.model.StreamStatus

/**
 * status.onPaused() runs before the throw. callbackField is only read.
 */
internal class OnStreamStatusReceived12(
        private val holder: CodecStateHolder,
        private val status: StreamStatus
) : () -> kotlin.Unit {

    // this path always ends in a NullPointerException
    override fun invoke() { holder.gateway.callbackField; status.onPaused(); throw NullPointerException() }
}
