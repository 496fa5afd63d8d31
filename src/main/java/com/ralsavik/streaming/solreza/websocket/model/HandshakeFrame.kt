/*
 * Encodes a 0x02 frame: the type byte, a 32-bit timestamp, the four bytes "OPUS", a 16-bit payload
 * length, then the payload.
 */
package com.ralsavik.streaming.solreza.websocket.model

import com.ralsavik.streaming.codec.core.PresentationTimeUs
import java.nio.ByteBuffer

class HandshakeFrame : FrameEncoder() {
  override fun encode(
    outputs: ByteArray,
    timestamp: Long,
    presentationTimeUs: PresentationTimeUs
  ): ByteBuffer {
    // For a 20-byte payload this is 1 + 4 + 4 + 2 + 20 = 31 bytes.
    val frameSize =
        Byte.SIZE_BYTES + Int.SIZE_BYTES + Byte.SIZE_BYTES * 4 + Short.SIZE_BYTES + outputs.size
    buffer.clear()
    buffer.limit(frameSize)
    buffer.put(0x02)
    buffer.putInt(convertTimestamp(timestamp, presentationTimeUs).toInt())
    // ASCII "OPUS"
    buffer.put(0x4F)
    buffer.put(0x50)
    buffer.put(0x55)
    buffer.put(0x53)
    // The length is cast to Short, so a size above 32767 wraps.
    buffer.putShort(outputs.size.toShort())
    buffer.put(outputs)
    buffer.rewind()
    return buffer.slice()
  }
}
