/*
 * Parses a binary frame message and holds its two integers. parse accepts exactly nine bytes: the
 * marker byte 0x01 followed by two little-endian 32-bit ints, the frame count and then the
 * presentation time. Any other input gives null.
 */
package com.ralsavik.streaming.html5.websocket.message.`in`

import java.nio.ByteOrder

import okio.ByteString

class Html5InReboundFrameMessage(
        val frameCount: Int,
        val presentationTime: Int
) {
    companion object Parser {
        /**
         * Returns null unless the size is exactly 9 and the first byte is 0x01.
         */
        fun parse(bytes: ByteString): Html5InReboundFrameMessage? {
            // バイナリメッセージは 0x01 + (frame count: int32_t) + (presentation time: int32_t)
            return if (bytes.size == 9 && bytes[0] == 0x01.toByte()) {
                val buffer = bytes.asByteBuffer()
                // Little-endian order: bytes 02 00 00 00 read as frameCount 2, not 33554432.
                buffer.order(ByteOrder.LITTLE_ENDIAN)
                // Skips the marker byte so the two getInt calls read bytes 1–4 and then 5–8.
                buffer.position(1)
                val frameCount = buffer.getInt()
                val presentationTime = buffer.getInt()
                Html5InReboundFrameMessage(frameCount, presentationTime)
            } else {
                null
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Html5InReboundFrameMessage) return false

        if (frameCount != other.frameCount) return false
        if (presentationTime != other.presentationTime) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the two ints with the multiply-by-31 scheme, in the same order as equals.
        var result = frameCount
        result = 31 * result + presentationTime
        return result
    }

    override fun toString(): String {
        return "Html5InReboundFrameMessage(frameCount=$frameCount, presentationTime=$presentationTime)"
    }
}
