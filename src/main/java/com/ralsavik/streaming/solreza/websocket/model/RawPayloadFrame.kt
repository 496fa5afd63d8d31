/*
 * Encodes a frame of the type byte 0x04 followed by the payload, with no timestamp, so the
 * timestamp arguments go unused.
 */
package com.ralsavik.streaming.solreza.websocket.model

import com.ralsavik.streaming.codec.core.PresentationTimeUs
import java.nio.ByteBuffer

class RawPayloadFrame : FrameEncoder() {
  override fun encode(
    outputs: ByteArray,
    timestamp: Long,
    presentationTimeUs: PresentationTimeUs
  ): ByteBuffer {
    buffer.clear()
    // A 10-byte payload gives an 11-byte frame.
    buffer.limit(Byte.SIZE_BYTES + outputs.size)
    buffer.put(0x04)
    buffer.put(outputs)
    buffer.rewind()
    return buffer.slice()
  }
}
