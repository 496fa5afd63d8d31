/*
 * Packs AAC output into length-prefixed frames: a one-time header carrying the AudioSpecificConfig
 * at timestamp zero, then one data frame for each non-empty call. Frames are built in
 * FrameEncoder's shared buffer, so the returned data frame is a view that the next call
 * overwrites.
 */
package com.ralsavik.streaming.html5.websocket.message

import com.ralsavik.streaming.codec.AAC
import com.ralsavik.streaming.codec.core.PresentationTimeUs
import java.nio.ByteBuffer

class AacFrameEncoder(private val sampleRate: Int,
                      private val channels: Int) : FrameEncoder() {
    private var headerSent = false

    override fun encodeFrames(
        outputs: ByteArray,
        startTimeInMilliseconds: Long,
        presentationTimeUs: PresentationTimeUs
    ): List<ByteBuffer> {
        val frames = ArrayList<ByteBuffer>()

        if (!headerSent) {
            buffer.run {
                clear()
                // The 4 length bytes, 1 type byte and 4 zero-timestamp bytes leave 2 bytes for the
                // config; the length field 7 counts the bytes after itself.
                limit(11)
                put(lengthBytes(7))
                put(9.toByte())
                putInt(0)
                put(AAC.buildAudioSpecificConfig(sampleRate, channels))
                rewind()
            }
            // A copy: the data frame below is written into the same buffer.
            frames.add(ByteBuffer.allocate(11).put(buffer).also { it.rewind() })
            headerSent = true
        }
        if (outputs.isNotEmpty()) {
            buffer.run {
                clear()
                // A 100-byte payload gives a limit of 109 and a length field of 105.
                limit(outputs.size + 9)
                put(lengthBytes(outputs.size + 5))
                put(9.toByte())
                put(timestampBytes(presentationTimeUs, startTimeInMilliseconds))
                put(outputs)
                rewind()
            }
            frames.add(buffer.slice())
        }
        return frames
    }
}
