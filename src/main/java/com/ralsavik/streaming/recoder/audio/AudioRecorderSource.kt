/*
 * Captures PCM from an AudioRecorder in two ways: read() fills a caller's buffer, and a thread
 * started by prepare loops on its own direct buffer. Both copy each chunk into a ByteArray and
 * report it through onPcmReceived, and the thread also passes it to onInputAvailable. prepare
 * starts the thread, start starts the recorder, and stop ends the thread before stopping the
 * recorder.
 */
package com.ralsavik.streaming.recoder.audio

import com.ralsavik.domainmodule.infra.live.AudioManifest
import com.ralsavik.streaming.codec.core.AudioRecorder2
import com.ralsavik.streaming.codec.core.AudioSource
import java.nio.ByteBuffer

internal class AudioRecorderSource(
    private val audioRecorder: AudioRecorder,
    private val onPcmReceived: (Pcm) -> Unit
) : AudioSource,
    AudioRecorder2 {
    private var recordingThread: RecordingThread? = null

    override fun prepare(manifest: AudioManifest, onInputAvailable: (ByteArray) -> Unit) {
        recordingThread = RecordingThread(onInputAvailable)
            .also { it.start() }
    }

    override fun read(byteBuffer: ByteBuffer): Int {
        // The position is restored after the read so the same size bytes can be copied out;
        // afterwards the caller's buffer sits size bytes past where it began.
        val posBefore = byteBuffer.position()
        val size = audioRecorder.read(byteBuffer)

        ByteArray(size)
            .also {
                byteBuffer.position(posBefore)
                byteBuffer.get(it, 0, size)
                onPcmReceived(Pcm(it))
            }

        return size
    }

    override fun start() {
        audioRecorder.start()
    }

    override fun stop() {
        // This clears the loop flag and waits for the thread to exit after its current read returns.
        recordingThread?.requestStop()
        recordingThread?.join()
        // The recorder is stopped only after join, so the thread's last read finishes first.
        audioRecorder.stop()
    }

    private inner class RecordingThread(
        private val onInputAvailable: (ByteArray) -> Unit
    ) : Thread() {
        @Volatile
        private var running: Boolean = true

        fun requestStop() {
            running = false
        }

        override fun run() {
            val byteBuffer = ByteBuffer.allocateDirect(audioRecorder.bufferSize)
            while (running) {

                byteBuffer.clear()
                byteBuffer.limit(audioRecorder.bufferSize)

                val size = audioRecorder.read(byteBuffer)

                // The limit is set to the bytes actually read, so get(it) copies exactly size
                // bytes.
                byteBuffer.limit(size)
                byteBuffer.position(0)

                ByteArray(size)
                    .also {
                        byteBuffer.get(it)
                        onPcmReceived(Pcm(it))
                        onInputAvailable(it)
                    }
            }
        }
    }
}
