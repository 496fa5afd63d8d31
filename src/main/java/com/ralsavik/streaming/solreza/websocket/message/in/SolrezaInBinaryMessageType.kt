package com.ralsavik.streaming.solreza.websocket.message.`in`

import okio.ByteString

/**
 * Each tag byte must be unique, since fromBytes takes the first match in declaration order.
 */
enum class SolrezaInBinaryMessageType(val type: Byte) {
  VP8(0x88.toByte()) {
    override fun createMessage(bytes: ByteString): SolrezaVP8InMessage =
      SolrezaVP8InMessage.fromBytes(bytes)
  },

  Opus(0x87.toByte()) {
    override fun createMessage(bytes: ByteString): SolrezaOpusInMessage =
      SolrezaOpusInMessage.fromBytes(bytes)
  },

  Image(0x89.toByte()) {
    override fun createMessage(bytes: ByteString): SolrezaImageInMessage =
      SolrezaImageInMessage.fromBytes(bytes)
  },

  VideoReceive(0x8a.toByte()) {
    override fun createMessage(bytes: ByteString): SolrezaVideoReceiveInMessage =
      SolrezaVideoReceiveInMessage.fromBytes(bytes)
  },

  AudioReceive(0x97.toByte()) {
    override fun createMessage(bytes: ByteString): SolrezaAudioReceiveInMessage =
      SolrezaAudioReceiveInMessage.fromBytes(bytes)
  },

  /**
   * Produces the same message class as Image, but through the JPEG parser.
   */
  JpegVideo(0x90.toByte()) {
    override fun createMessage(bytes: ByteString): SolrezaImageInMessage =
      SolrezaImageInMessage.fromJpegBytes(bytes)
  },

  Pong(0x94.toByte()) {
    override fun createMessage(bytes: ByteString): SolrezaPongInMessage =
      SolrezaPongInMessage.fromBytes(bytes)
  };

  abstract fun createMessage(bytes: ByteString): SolrezaInMessage

  companion object {
    /**
     * Expects at least one byte and returns null for an unknown tag. Each parser receives the
     * whole frame, tag included.
     */
    fun fromBytes(bytes: ByteString): SolrezaInMessage? {
      // The first byte identifies the message type
      val firstByte = bytes[0]
      return values().find { msg ->
        msg.type == firstByte
      }?.createMessage(bytes)
    }
  }
}
