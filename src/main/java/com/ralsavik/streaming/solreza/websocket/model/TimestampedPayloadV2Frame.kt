package com.ralsavik.streaming.solreza.websocket.model

import com.ralsavik.streaming.codec.core.PresentationTimeUs
import java.nio.ByteBuffer

class TimestampedPayloadV2Frame : FrameEncoder() {
  override fun encode(
    outputs: ByteArray,
    timestamp: Long,
    presentationTimeUs: PresentationTimeUs
  ): ByteBuffer {
    buffer.clear()
    // The frame is a type byte, a 4-byte timestamp, then the payload
    buffer.limit(1 + Int.SIZE_BYTES + outputs.size)
    buffer.put(0x0F)
    // The header matches the 0x0E frame, so 100 payload bytes give a 105-byte frame.
    buffer.putInt(convertTimestamp(timestamp, presentationTimeUs).toInt())
    buffer.put(outputs)
    buffer.rewind()
    return buffer.slice()
  }
}
