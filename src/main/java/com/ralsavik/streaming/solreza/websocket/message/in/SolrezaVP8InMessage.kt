/*
 * Decodes a binary VP8 frame: it skips byte 0, reads a little-endian 32-bit timestamp from bytes 1
 * to 4, then copies every remaining byte as payload.
 */
package com.ralsavik.streaming.solreza.websocket.message.`in`

import java.nio.ByteOrder
import okio.ByteString

data class SolrezaVP8InMessage(
    val presentationTimeMillis: Int,
    val payload: ByteArray,
): SolrezaInMessage() {

    companion object {
        fun decodeVp8Message(byteString: ByteString): SolrezaVP8InMessage {
            val buffer = byteString.asByteBuffer()
            buffer.order(ByteOrder.LITTLE_ENDIAN)
            buffer.position(1)
            val presentationTimeMillis = buffer.int

            // A 5-byte frame yields an empty payload; anything shorter throws at buffer.int.
            val payloadLength = buffer.remaining()
            val payload = ByteArray(payloadLength)
            buffer.get(payload, 0, payloadLength)

            return SolrezaVP8InMessage(presentationTimeMillis, payload)
        }
    }
}
