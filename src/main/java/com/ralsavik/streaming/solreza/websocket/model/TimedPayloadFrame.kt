package com.ralsavik.streaming.solreza.websocket.model

import com.ralsavik.streaming.codec.core.PresentationTimeUs
import java.nio.ByteBuffer

class TimedPayloadFrame : FrameEncoder() {
  override fun encode(
    outputs: ByteArray,
    timestamp: Long,
    presentationTimeUs: PresentationTimeUs
  ): ByteBuffer {
    buffer.clear()
    // The frame is a type byte, a 4-byte timestamp, then the payload
    buffer.limit(1 + Int.SIZE_BYTES + outputs.size)
    // Ten payload bytes give a 15-byte frame.
    buffer.put(0x03)
    buffer.putInt(convertTimestamp(timestamp, presentationTimeUs).toInt())
    buffer.put(outputs)
    buffer.rewind()
    return buffer.slice()
  }
}
