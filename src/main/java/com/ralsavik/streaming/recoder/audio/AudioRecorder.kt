/*
 * Captures 16-bit PCM from an Android AudioRecord built from the manifest's sample rate and
 * channel mask. The AudioRecord is created lazily the first time start, read or stop touches it,
 * and each call reports its state to SolrezaLogger. Callers start once, read repeatedly into their
 * own ByteBuffer, then stop, which also releases the recorder.
 */
package com.ralsavik.streaming.recoder.audio

import android.media.AudioFormat
import android.media.AudioRecord
import app.solreza.SolrezaLogger
import com.ralsavik.domainmodule.infra.live.AudioManifest
import logging.core.Logger
import java.nio.ByteBuffer

class AudioRecorder(audioInputSource: AudioInputSource, manifest: AudioManifest) {
    val bufferSize: Int = AudioRecord.getMinBufferSize(
            manifest.sampleRate,
            manifest.channelMask,
            AudioFormat.ENCODING_PCM_16BIT
    )
    private val readSizeInBytes = run {
        // Number of bytes in 20 ms, for example 44100 Hz stereo gives 44100 * 2 * 2 / 50 = 3528;
        // it is capped at bufferSize so one read never asks for more than the minimum buffer.
        val size = manifest.sampleRate * manifest.channelCount * Short.SIZE_BYTES / 50 // 20ms
        if (size > bufferSize) bufferSize else size
    }

    private val audioRecord: AudioRecord? by lazy {
        try {
            AudioRecord(
                audioInputSource.value,
                manifest.sampleRate,
                manifest.channelMask,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize
            ).apply {
                SolrezaLogger.instance.setAudioState(state)
                if (state == AudioRecord.STATE_UNINITIALIZED) {
                    // Frees the failed instance's native resources before the error leaves the
                    // lazy initializer.
                    release()
                    throw AudioRecordUninitializedError()
                }
            }
        } catch (e: IllegalArgumentException) {
            Logger.e(e, "failed to instantiate AudioRecord")
            null
        }
    }

    @Throws(AudioRecordRecordingStateError::class)
    fun start() {
        SolrezaLogger.instance.setAudioState(audioRecord?.state ?: AudioRecord.STATE_UNINITIALIZED)

        audioRecord?.startRecording()

        SolrezaLogger.instance.let {
            it.setAudioState(audioRecord?.state ?: AudioRecord.STATE_UNINITIALIZED)
            it.setAudioRecordingState(audioRecord?.recordingState ?: 0)
        }

        // A null recorder also fails this check, so start throws when creation failed, and stop
        // releases before the throw.
        if (audioRecord?.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
            stop()
            throw AudioRecordRecordingStateError()
        }
    }

    fun read(byteBuffer: ByteBuffer): Int {
        val read = audioRecord?.read(byteBuffer, readSizeInBytes) ?: 0
        when (read) {
            AudioRecord.ERROR_INVALID_OPERATION -> Logger.log("The improper use of a method. " + AudioRecord.ERROR_INVALID_OPERATION)
            AudioRecord.ERROR_BAD_VALUE -> Logger.log("The use of an invalid value. " + AudioRecord.ERROR_BAD_VALUE)
            AudioRecord.ERROR_DEAD_OBJECT -> Logger.log("The object reporting it is no longer valid and needs to be recreated. error code " + AudioRecord.ERROR_DEAD_OBJECT)
            AudioRecord.ERROR -> Logger.log("The object reporting it is no longer valid and needs to be recreated. " + AudioRecord.ERROR)
        }

        SolrezaLogger.instance.apply {
            audioRecord?.let {
                setAudioState(it.state)
                setAudioRecordingState(it.recordingState)
            }
        }

        // Negative error codes, logged above, become 0, so callers always get a byte count and
        // never a code.
        return if (read >= 0) read else 0
    }

    /**
     * After release the lazy property still holds the released instance, so this object cannot
     * record again and a new AudioRecorder is needed.
     */
    fun stop() {
        audioRecord?.stop()
        audioRecord?.release()
    }
}
