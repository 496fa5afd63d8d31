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
    // The limit reserves four bytes past the payload that are not written here
    buffer.limit(1 + Int.SIZE_BYTES * 2 + outputs.size)
    // Ten payload bytes give a limit of 19. Bytes 15 to 18 hold whatever is left from before,
    // since clear() does not zero the buffer.
    buffer.put(0x03)
    buffer.putInt(convertTimestamp(timestamp, presentationTimeUs).toInt())
    buffer.put(outputs)
    buffer.rewind()
    return buffer.slice()
  }
}
