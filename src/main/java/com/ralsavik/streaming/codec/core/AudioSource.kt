package com.ralsavik.streaming.codec.core

import java.nio.ByteBuffer

/**
 * A PCM source read by an encoder into its input buffers.
 */
interface AudioSource {
    fun read(byteBuffer: ByteBuffer): Int
    fun start()
    fun stop()
}
