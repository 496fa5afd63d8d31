/*
 * Decodes a binary audio-receive frame into its presentation time, read as a little-endian Int
 * after the type byte.
 */
package com.ralsavik.streaming.solreza.websocket.message.`in`

import okio.ByteString
import java.nio.Buffer
import java.nio.ByteOrder

data class SolrezaAudioReceiveInMessage(val presentationTimeMillis: Int): SolrezaInMessage() {

  companion object Parser {
    fun fromBytes(bytes: ByteString): SolrezaAudioReceiveInMessage {
      val buffer = bytes.asByteBuffer()
      // Bytes 01 00 00 00 thus read as 1 ms, not 16777216.
      buffer.order(ByteOrder.LITTLE_ENDIAN)
      // Skip the leading message type byte
      (buffer as Buffer).position(1)
      val timeMillis = buffer.getInt()
      return SolrezaAudioReceiveInMessage(timeMillis)
    }
  }
}
