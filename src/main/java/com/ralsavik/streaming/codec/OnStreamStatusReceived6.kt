package com.ralsavik.streaming.codec

internal class OnStreamStatusReceived6(
        private val holder: CodecStateHolder
) : () -> kotlin.Unit {

    /**
     * Unlike the StreamStatus handlers, this notifies the gateway's callback.
     */
    override fun invoke() { holder.gateway.callbackField?.onLiveEnd() }
}
