/*
 * Decodes a frame holding two little-endian 32-bit ints after a skipped first byte: the frame
 * count at bytes 1 to 4, then the timestamp at bytes 5 to 8.
 */
package com.ralsavik.streaming.solreza.websocket.message.`in`

import java.nio.ByteOrder
import okio.ByteString

data class SolrezaVideoReceiveInMessage(
    val presentationTimeMillis: Int,
    val frameCount: Int
) : SolrezaInMessage() {

    companion object {
        fun decodeVideoReceiveMessage(bytes: ByteString): SolrezaVideoReceiveInMessage {
            val buffer = bytes.asByteBuffer()
            buffer.order(ByteOrder.LITTLE_ENDIAN)
            buffer.position(1)

            val frameCount = buffer.int
            val presentationTimeMillis = buffer.int

            // The constructor takes the timestamp first, the reverse of wire order.
            return SolrezaVideoReceiveInMessage(presentationTimeMillis, frameCount)
        }
    }
}
