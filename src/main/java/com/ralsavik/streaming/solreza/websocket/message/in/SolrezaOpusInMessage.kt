/*
 * Decodes a binary Opus frame: after skipping byte 0 it reads a little-endian 32-bit timestamp
 * from bytes 1 to 4 and copies the rest as payload.
 */
package com.ralsavik.streaming.solreza.websocket.message.`in`

import java.nio.ByteOrder
import okio.ByteString

data class SolrezaOpusInMessage(
    val presentationTimeMillis: Int,
    val payload: ByteArray,
): SolrezaInMessage() {

    companion object {
        fun decodeOpusMessage(bytes: ByteString): SolrezaOpusInMessage {
            val buffer = bytes.asByteBuffer()
            buffer.order(ByteOrder.LITTLE_ENDIAN)
            buffer.position(1)
            val presentationTimeMillis = buffer.int

            // A frame of exactly 5 bytes gives an empty payload; shorter frames throw at
            // buffer.int.
            val payloadLength = buffer.remaining()
            val payload = ByteArray(payloadLength)
            buffer.get(payload, 0, payloadLength)

            return SolrezaOpusInMessage(presentationTimeMillis, payload)
        }
    }
}
