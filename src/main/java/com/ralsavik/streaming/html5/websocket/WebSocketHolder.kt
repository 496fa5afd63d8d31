/*
 * Gives any holder of a socket and two FrameEncoders default methods for sending media. Raw audio
 * or video bytes are split into chunks by the matching encoder, and each chunk is sent as its own
 * binary WebSocket message. Html5WebSocket supplies all three members and creates its video
 * encoder lazily.
 */
package com.ralsavik.streaming.html5.websocket

import com.ralsavik.streaming.codec.core.PresentationTimeUs
import com.ralsavik.streaming.html5.websocket.message.FrameEncoder
import okhttp3.WebSocket
import okio.ByteString.Companion.toByteString

interface WebSocketHolder {
    val webSocket: WebSocket
    val audioChunk: FrameEncoder
    val videoChunk: FrameEncoder

    /**
     * WebSocket ローカルチャンクデータ
     */
    fun sendAudioChunk(outputs: ByteArray, timestamp: Long, presentationTimeUs: PresentationTimeUs) {
        val pcmChunk = audioChunk.encodeFrames(outputs, timestamp, presentationTimeUs)
        // Chunks are sent in the order the encoder returns them, one binary message each.
        pcmChunk.forEach { pcmData ->
            webSocket.send(pcmData.toByteString())
        }
    }

    fun sendVideoChunk(outputs: ByteArray, timestamp: Long, presentationTimeUs: PresentationTimeUs) {
        // Calling this the first time on Html5WebSocket creates its RawFrameEncoder.
        val h264ChunkList = videoChunk.encodeFrames(outputs, timestamp, presentationTimeUs)
        h264ChunkList.forEach { h264ChunkData ->
            webSocket.send(h264ChunkData.toByteString())
        }
    }
}
