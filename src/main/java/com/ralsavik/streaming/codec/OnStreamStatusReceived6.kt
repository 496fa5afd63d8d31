package com.ralsavik.streaming.codec

internal class OnStreamStatusReceived6(
        private val holder: CodecStateHolder
) : () -> kotlin.Unit {

    /**
     * Unlike the StreamStatus handlers, this returns normally after notifying the callback.
     */
    override fun invoke() { holder.gateway.callbackField?.onLiveEnd() }
}
