/*
 * Dispatches incoming binary frames by their first byte: each enum constant pairs a type byte with
 * the decoder for that frame kind, and fromBytes picks the constant whose byte matches and lets it
 * build the message. Image and JpegVideo both produce SolrezaImageInMessage, each through its own
 * decoder. Bytes above 0x7F are stored as negative signed Byte values, so 0x88 becomes -120, and
 * the comparison in fromBytes works on those signed values.
 */
package com.ralsavik.streaming.solreza.websocket.message.`in`

import okio.ByteString

enum class SolrezaInBinaryMessageType(val type: Byte) {
  VP8(0x88.toByte()) {
    override fun createMessage(bytes: ByteString): SolrezaVP8InMessage =
      SolrezaVP8InMessage.decodeVp8Message(bytes)
  },

  Opus(0x87.toByte()) {
    override fun createMessage(bytes: ByteString): SolrezaOpusInMessage =
      SolrezaOpusInMessage.decodeOpusMessage(bytes)
  },

  Image(0x89.toByte()) {
    override fun createMessage(bytes: ByteString): SolrezaImageInMessage =
      SolrezaImageInMessage.decodeImageMessage(bytes)
  },

  VideoReceive(0x8a.toByte()) {
    override fun createMessage(bytes: ByteString): SolrezaVideoReceiveInMessage =
      SolrezaVideoReceiveInMessage.decodeVideoReceiveMessage(bytes)
  },

  AudioReceive(0x97.toByte()) {
    override fun createMessage(bytes: ByteString): SolrezaAudioReceiveInMessage =
      SolrezaAudioReceiveInMessage.fromBytes(bytes)
  },

  JpegVideo(0x90.toByte()) {
    override fun createMessage(bytes: ByteString): SolrezaImageInMessage =
      SolrezaImageInMessage.decodeImageMessageAtOffset5(bytes)
  },

  Pong(0x94.toByte()) {
    override fun createMessage(bytes: ByteString): SolrezaPongInMessage =
      SolrezaPongInMessage.decodePongMessage(bytes)
  };

  abstract fun createMessage(bytes: ByteString): SolrezaInMessage

  companion object {
    fun fromBytes(bytes: ByteString): SolrezaInMessage? {
      // The first byte identifies the message type
      val firstByte = bytes[0]
      // An unknown first byte returns null rather than throwing, while an empty frame fails at the
      // first-byte read.
      return values().find { msg ->
        msg.type == firstByte
      }?.createMessage(bytes)
    }
  }
}
