/*
 * Encodes a fixed 5-byte 0x14 frame holding just the type byte and a 32-bit timestamp; the payload
 * argument is ignored.
 */
package com.ralsavik.streaming.solreza.websocket.model

import com.ralsavik.streaming.codec.core.PresentationTimeUs
import java.nio.ByteBuffer

class TimestampOnlyFrame : FrameEncoder() {
  override fun encode(
    outputs: ByteArray,
    timestamp: Long,
    presentationTimeUs: PresentationTimeUs
  ): ByteBuffer {
    buffer.clear()
    buffer.limit(1 + Int.SIZE_BYTES)
    buffer.put(0x14)
    // The timestamp is written little-endian, after the type byte.
    buffer.putInt(convertTimestamp(timestamp, presentationTimeUs).toInt())
    buffer.rewind()
    return buffer.slice()
  }
}
