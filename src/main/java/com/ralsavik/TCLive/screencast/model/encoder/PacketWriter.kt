/*
 * Frames one encoded buffer per call into a length-prefixed packet. It reuses fixed buffers, so
 * each returned slice shares storage that the next encode call overwrites.
 */
package com.ralsavik.TCLive.screencast.model.encoder

import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder

class PacketWriter(formatType: FormatType) {
    companion object {
        private const val INT_SIZE = 4

        /**
         * Exposes the private INT_SIZE constant to other classes.
         */
        val intSize: Int get() = INT_SIZE
    }

    /**
     * The capacity is 512,000 bytes, and a packet larger than that makes limit() throw
     * IllegalArgumentException.
     */
    private val frameBuffer = ByteBuffer.allocate(512 * 1000)
    private val lengthBuffer = ByteBuffer.allocate(INT_SIZE).order(ByteOrder.LITTLE_ENDIAN)
    private val ptsBuffer = ByteBuffer.allocate(INT_SIZE).order(ByteOrder.LITTLE_ENDIAN)
    private val formatCode = formatType.code.toByte()

    // The length field counts the format byte, the pts and the payload, not itself.
    private fun buildLengthBuffer(encodeResult: EncodedBuffer): ByteBuffer {
        // For a 100-byte payload this gives 4 + 1 + 100 = 105, while computePacketSize gives 109,
        // the extra 4 being the length field itself.
        val packetLength = INT_SIZE + 1 + encodeResult.output.size
        return lengthBuffer.run {
            clear()

            putInt(packetLength)
            // Rewinding makes the four written bytes readable for the put in encode.
            rewind()

            this
        }
    }

    private fun buildPtsBuffer(encodeResult: EncodedBuffer, timestamp: Long): ByteBuffer {
        val ptsMs = encodeResult.offsetMs(timestamp)
        return ptsBuffer.run {
            clear()

            putInt(ptsMs)
            rewind()

            this
        }
    }

    private fun computePacketSize(encodeResult: EncodedBuffer): Int {
        return INT_SIZE + 1 + INT_SIZE + encodeResult.output.size
    }

    // Packet layout: length (LE int), format code (byte), pts (LE int), payload.
    fun encode(encodeResult: EncodedBuffer, timestamp: Long): ByteBuffer {
        return frameBuffer.run {
            clear()

            // Limiting to the exact packet size makes slice() cover only this packet's bytes.
            limit(computePacketSize(encodeResult))

            put(buildLengthBuffer(encodeResult))
            put(formatCode)
            put(buildPtsBuffer(encodeResult, timestamp))
            put(encodeResult.output)
            rewind()

            // The slice views frameBuffer's storage, so callers must consume it before calling
            // encode again.
            slice()
        }
    }
}
