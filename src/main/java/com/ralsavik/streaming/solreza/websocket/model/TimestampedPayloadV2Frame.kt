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
    // The limit reserves four bytes past the payload that are not written here
    buffer.limit(1 + Int.SIZE_BYTES * 2 + outputs.size)
    buffer.put(0x0F)
    // The header matches the 0x0E frame. With 100 payload bytes the limit is 109, so bytes 105 to
    // 108 keep earlier buffer contents.
    buffer.putInt(convertTimestamp(timestamp, presentationTimeUs).toInt())
    buffer.put(outputs)
    buffer.rewind()
    return buffer.slice()
  }
}
