/*
 * Base for encoders that map codec output to frames made of a 4-byte little-endian length, a type
 * byte, a 4-byte timestamp and the payload, all assembled in one shared buffer with the helpers
 * below.
 */
package com.ralsavik.streaming.html5.websocket.message

import com.ralsavik.streaming.codec.core.PresentationTimeUs
import java.nio.ByteBuffer
import java.nio.ByteOrder

sealed class FrameEncoder {

    /**
     * Reused for every frame, so it caps the payload size: a limit beyond 512000 bytes throws
     * IllegalArgumentException, and returned slices stay valid only until the next encodeFrames
     * call.
     */
    protected val buffer: ByteBuffer = ByteBuffer.allocate(512000).order(ByteOrder.LITTLE_ENDIAN)

    /**
     * データ長を4バイトのByteBufferにして返します。
     */
    protected fun lengthBytes(length: Int): ByteBuffer {
        return ByteBuffer.allocate(4)
            .order(ByteOrder.LITTLE_ENDIAN)
            .putInt(length)
            .also {
                // rewind()を呼び、position = 0に戻すことが大事
                // 戻さないと、putIntで進んだpositionは0に戻らない
                it.rewind()
            }
    }

    /**
     * presentationTimeUsから求めたタイムスタンプを4バイトのByteBufferとして返します。
     */
    protected fun timestampBytes(presentationTimeUs: PresentationTimeUs, startMilliseconds: Long): ByteBuffer {
        // toInt narrows the elapsed value to fit the 4-byte field.
        val milliseconds = presentationTimeUs.elapsedSince(startMilliseconds).toInt()
        return ByteBuffer.allocate(4)
            .order(ByteOrder.LITTLE_ENDIAN)
            .putInt(milliseconds)
            .also {
                // rewind()を呼び、position = 0に戻すことが大事
                // 戻さないと、putIntで進んだpositionは0に戻らない
                it.rewind()
            }
    }

    /**
     * データをフレームにマッピングします。
     */
    abstract fun encodeFrames(
        outputs: ByteArray,
        startTimeInMilliseconds: Long,
        presentationTimeUs: PresentationTimeUs
    ): List<ByteBuffer>
}
