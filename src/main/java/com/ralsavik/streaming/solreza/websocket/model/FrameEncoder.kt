/*
 * Sealed base for binary frame encoders that write into one reused little-endian buffer and return
 * a slice of it.
 */
package com.ralsavik.streaming.solreza.websocket.model

import com.ralsavik.streaming.codec.core.PresentationTimeUs
import java.nio.ByteBuffer
import java.nio.ByteOrder

sealed class FrameEncoder {
  /**
   * Each encode overwrites this buffer and the returned slice shares its bytes, so a frame must be
   * used before the next encode.
   */
  protected val buffer: ByteBuffer = ByteBuffer.allocate(500 * 1024).order(ByteOrder.LITTLE_ENDIAN)

  abstract fun encode(
    outputs: ByteArray,
    timestamp: Long,
    presentationTimeUs: PresentationTimeUs
  ): ByteBuffer

  /**
   * Subclasses cast this Long to Int, so only its low 32 bits reach the frame.
   */
  protected fun convertTimestamp(timestamp: Long, presentationTimeUs: PresentationTimeUs): Long {
    return presentationTimeUs.elapsedMillisSince(timestamp)
  }
}
