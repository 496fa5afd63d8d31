/*
 * Decodes a pong frame by skipping byte 0 and reading one little-endian 32-bit int from bytes 1 to
 * 4; trailing bytes are ignored, and shorter frames throw.
 */
package com.ralsavik.streaming.solreza.websocket.message.`in`

import java.nio.ByteOrder
import okio.ByteString

data class SolrezaPongInMessage(
    val presentationTimeMillis: Int,
): SolrezaInMessage() {

    companion object {
        fun decodePongMessage(byteString: ByteString): SolrezaPongInMessage {
            val buffer = byteString.asByteBuffer()
            buffer.order(ByteOrder.LITTLE_ENDIAN)
            buffer.position(1)
            val presentationTimeMillis = buffer.int

            return SolrezaPongInMessage(presentationTimeMillis)
        }
    }
}
