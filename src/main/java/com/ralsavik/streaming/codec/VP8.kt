/*
 * Recognises VP8 key frames by their start code and reads the encoded frame width and height from
 * the bytes after it.
 */
package com.ralsavik.streaming.codec

import app.camera.size.Size
import java.nio.ByteBuffer
import java.nio.ByteOrder

object VP8 {

    // Start code of a VP8 key frame, found at offset 3
    private val KEY_FRAME_P0: Byte = 0x9d.toByte()
    private val KEY_FRAME_P1: Byte = 0x01.toByte()
    private val KEY_FRAME_P2: Byte = 0x2a.toByte()

    @JvmStatic
    fun isValidHeader(payload: ByteArray): Boolean {
        // Bytes 0 to 2 are the frame tag, so the start code begins at index 3; buffers under six
        // bytes fail.
        return payload.size >= 6 &&
                payload[3] == KEY_FRAME_P0 &&
                payload[4] == KEY_FRAME_P1 &&
                payload[5] == KEY_FRAME_P2
    }

    // Width and height follow the start code as little-endian 14-bit values
    @JvmStatic
    fun readVideoSize(payload: ByteArray): Size? {
        if (!isValidHeader(payload)) return null
        val temp = ByteBuffer.allocate(2)
            .order(ByteOrder.LITTLE_ENDIAN)

        // Keeps the low 14 bits; the top two bits of each field, the scaling, are dropped.
        val vp8EncWidthMask = 0x3FFF

        fun read(offset: Int): Int = temp.run {
            clear()
            put(payload[offset])
            put(payload[offset + 1])
            position(0)
            getShort().toInt() and vp8EncWidthMask
        }

        // Example: bytes 80 02 at offset 6 give 0x0280 = 640, and bytes 68 01 at offset 8 give
        // 0x0168 = 360.
        val width = read(6)
        val height = read(8)

        return Size(width, height)
    }
}
