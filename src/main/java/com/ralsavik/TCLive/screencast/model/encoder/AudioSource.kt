package com.ralsavik.TCLive.screencast.model.encoder

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import java.nio.ByteBuffer

/**
 * The microphone as the audio encoder's input: 16-bit PCM read from an AudioRecord.
 */
internal class AudioSource(info: AudioEncoder.AudioInfo) : Encoder {

    private val audioRecord: AudioRecord = AudioRecord(
        MediaRecorder.AudioSource.MIC,
        info.sampleRate,
        info.channelMask,
        AudioFormat.ENCODING_PCM_16BIT,
        AudioRecord.getMinBufferSize(info.sampleRate, info.channelMask, AudioFormat.ENCODING_PCM_16BIT) * 2
    )

    override fun start() {
        audioRecord.startRecording()
    }

    override fun stop() {
        audioRecord.stop()
        audioRecord.release()
    }

    /**
     * Fills buffer from its position with up to its remaining bytes and gives the count read;
     * AudioRecord's error codes are thrown as AudioRecordException.
     */
    fun read(buffer: ByteBuffer): Int {
        val size = audioRecord.read(buffer, buffer.remaining())
        when (size) {
            AudioRecord.ERROR_INVALID_OPERATION -> throw AudioRecordInvalidOperationException()
            AudioRecord.ERROR_BAD_VALUE -> throw AudioRecordBadValueException()
            AudioRecord.ERROR_DEAD_OBJECT -> throw AudioRecordDeadObjectException()
            AudioRecord.ERROR -> throw AudioRecordGeneralException()
        }
        return size
    }
}
