/*
 * Toggles holder.muteFlag on each call, then calls onStopped when it becomes true and
 * onDisconnected when false.
 */
package com.ralsavik.streaming.codec

internal class OnStreamStatusReceived7(
        private val holder: CodecStateHolder
) : () -> kotlin.Unit {

    override fun invoke() {
        holder.muteFlag.element = !holder.muteFlag.element

        with (holder.muteFlag.element) {
            if (this) holder.gateway.callbackField?.onStopped()
            else holder.gateway.callbackField?.onDisconnected()
        }
    }
}
