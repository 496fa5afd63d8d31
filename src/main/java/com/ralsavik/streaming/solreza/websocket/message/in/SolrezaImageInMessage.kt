/*
 * Builds a SolrezaImageInMessage whose payload is all bytes after a fixed header; the two decoders
 * differ only in how long that header is.
 */
package com.ralsavik.streaming.solreza.websocket.message.`in`

import java.nio.ByteOrder
import okio.ByteString

/**
 * サーバーからの画像メッセージ
 * @property payload 画像のバイナリーデータ
 */
data class SolrezaImageInMessage(
    val payload: ByteArray,
): SolrezaInMessage() {
    companion object {
        fun decodeImageMessage(bytes: ByteString): SolrezaImageInMessage {
            val buffer = bytes.asByteBuffer()
            buffer.order(ByteOrder.LITTLE_ENDIAN)
            // The payload starts after byte 0, so a 10-byte frame gives 9 bytes; an empty frame
            // throws here.
            buffer.position(1)

            val payloadLength = buffer.remaining()
            val payload = ByteArray(payloadLength)
            buffer.get(payload, 0, payloadLength)

            return SolrezaImageInMessage(payload)
        }

        fun decodeImageMessageAtOffset5(bytes: ByteString): SolrezaImageInMessage {
            val buffer = bytes.asByteBuffer()
            buffer.order(ByteOrder.LITTLE_ENDIAN)
            // Skips five bytes, leaving bytes 1 to 4 unread; a 10-byte frame gives a 5-byte
            // payload.
            buffer.position(5)

            val payloadLength = buffer.remaining()
            val payload = ByteArray(payloadLength)
            buffer.get(payload, 0, payloadLength)

            return SolrezaImageInMessage(payload)
        }
    }
}
