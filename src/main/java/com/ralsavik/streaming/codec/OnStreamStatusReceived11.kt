/*
 * Forwards prevItemCount to the gateway callback's onItemCountChanged, and does nothing when no
 * callback is set.
 */
package com.ralsavik.streaming.codec

internal class OnStreamStatusReceived11(
        private val holder: CodecStateHolder,
        private val prevItemCount: Int
) : () -> kotlin.Unit {

    override fun invoke() { holder.gateway.callbackField?.onItemCountChanged(prevItemCount) }
}
