/*
 * Sends outgoing media as binary WebSocket frames and parses incoming binary frames. Each send
 * method passes its payload, timestamp and presentation time to one of four FrameEncoder
 * properties, then sends the encoded bytes as a single binary message. The implementer supplies
 * the socket, the encoders and sendTimestamp.
 */
package com.ralsavik.streaming.solreza.websocket

import com.ralsavik.streaming.codec.core.PresentationTimeUs
import com.ralsavik.streaming.solreza.websocket.message.`in`.SolrezaInBinaryMessageType
import com.ralsavik.streaming.solreza.websocket.message.`in`.SolrezaInMessage
import com.ralsavik.streaming.solreza.websocket.model.FrameEncoder
import okhttp3.WebSocket
import okio.ByteString
import okio.ByteString.Companion.toByteString

interface SolrezaBinaryChannel {
    val webSocket: WebSocket
    val videoEncoder: FrameEncoder
    val secondaryVideoEncoder: FrameEncoder
    val audioEncoder: FrameEncoder
    val flushEncoder: FrameEncoder

    /**
     * This method has no default body, so every implementer must define it.
     */
    fun sendTimestamp(timestamp: Long, presentationTimeUs: PresentationTimeUs)

    /**
     * Passes the raw bytes to SolrezaInBinaryMessageType.fromBytes and returns null whenever that
     * call does.
     */
    fun parseBinary(bytes: ByteString): SolrezaInMessage? = SolrezaInBinaryMessageType.fromBytes(bytes)

    fun sendVideo(outputs: ByteArray, timestamp: Long, presentationTimeUs: PresentationTimeUs) {
        val bytes = videoEncoder.encode(outputs, timestamp, presentationTimeUs)
        webSocket.send(bytes.toByteString())
    }

    fun sendSecondaryVideo(
        outputs: ByteArray,
        timestamp: Long,
        presentationTimeUs: PresentationTimeUs,
    ) {
        val bytes = secondaryVideoEncoder.encode(outputs, timestamp, presentationTimeUs)
        webSocket.send(bytes.toByteString())
    }

    fun sendEndOfStream(timestamp: Long, presentationTimeUs: PresentationTimeUs) {
        // End of stream is encoded by flushEncoder with a zero-length payload, so only the two
        // timestamps carry information.
        val bytes = flushEncoder.encode(ByteArray(0), timestamp, presentationTimeUs)
        webSocket.send(bytes.toByteString())
    }

    fun sendAudio(outputs: ByteArray, timestamp: Long, presentationTimeUs: PresentationTimeUs) {
        val bytes = audioEncoder.encode(outputs, timestamp, presentationTimeUs)
        webSocket.send(bytes.toByteString())
    }
}
