/*
 * Wraps each non-empty output in one frame with type byte 2 and an elapsed-time stamp, and returns
 * no frames for empty output.
 */
package com.ralsavik.streaming.html5.websocket.message

import com.ralsavik.streaming.codec.core.PresentationTimeUs
import java.nio.ByteBuffer

class RawFrameEncoder : FrameEncoder() {
    override fun encodeFrames(
        outputs: ByteArray,
        startTimeInMilliseconds: Long,
        presentationTimeUs: PresentationTimeUs
    ): List<ByteBuffer> {
        return if (outputs.isEmpty()) {
            emptyList()
        } else {
            buffer.run {
                clear()
                limit(outputs.size + 9)
                put(lengthBytes(outputs.size + 5))
                put(2.toByte())
                put(timestampBytes(presentationTimeUs, startTimeInMilliseconds))
                put(outputs)
                rewind()
            }
            // The slice views the shared buffer, so the caller must consume it before the next
            // call.
            listOf(buffer.slice())
        }
    }
}
