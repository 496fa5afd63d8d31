package com.ralsavik.streaming.codec.encoder.mediacodec

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import com.ralsavik.domainmodule.infra.live.AudioManifest
import com.ralsavik.streaming.codec.core.AudioSource
import com.ralsavik.streaming.codec.core.EncodeResult
import com.ralsavik.streaming.codec.core.PresentationTimeUs
import logging.core.Logger

/**
 * AAC-LC encoder reading PCM from audioRecorderSource into each free input buffer. Encoded frames
 * go to encodeResultAvailable on the thread that created the encoder; codec and recorder errors go
 * to errorOccurred.
 */
class AudioMediaCodecEncoder(
    private val manifest: AudioManifest,
    private val audioRecorderSource: AudioSource,
    private val encodeResultAvailable: (EncodeResult) -> Unit,
    private val errorOccurred: (Exception) -> Unit
) : MediaCodec.Callback() {

    private var codec: MediaCodec? = null

    fun configure3() {
        try {
            val format = MediaFormat.createAudioFormat(MIME_TYPE, manifest.sampleRate, manifest.channelCount).apply {
                setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
                setInteger(MediaFormat.KEY_CHANNEL_MASK, manifest.channelMask)
                setInteger(MediaFormat.KEY_BIT_RATE, manifest.bitRate)
            }
            val codec = MediaCodec.createEncoderByType(MIME_TYPE)
            this.codec = codec
            // The callback must be set before configure for the codec to run asynchronously.
            codec.setCallback(this)
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        } catch (e: Exception) {
            errorOccurred(e)
        }
    }

    fun startEncoder() {
        try {
            // The recorder runs before the codec asks for its first input.
            audioRecorderSource.start()
            codec?.start()
        } catch (e: Exception) {
            errorOccurred(e)
        }
    }

    fun stopEncoder() {
        audioRecorderSource.stop()
        val codec = codec ?: return
        this.codec = null
        try {
            codec.stop()
        } catch (e: Exception) {
            Logger.e(e, "failed to stop aac encoder")
        }
        codec.release()
    }

    override fun onInputBufferAvailable(codec: MediaCodec, index: Int) {
        if (this.codec !== codec) return
        try {
            val buffer = codec.getInputBuffer(index) ?: return
            buffer.clear()
            val size = audioRecorderSource.read(buffer)
            codec.queueInputBuffer(index, 0, size, System.nanoTime() / 1000, 0)
        } catch (e: Exception) {
            errorOccurred(e)
        }
    }

    override fun onOutputBufferAvailable(codec: MediaCodec, index: Int, info: MediaCodec.BufferInfo) {
        if (this.codec !== codec) return
        try {
            val buffer = codec.getOutputBuffer(index)
            // The codec config (AudioSpecificConfig) is not a frame.
            if (buffer != null && info.size > 0 && info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0) {
                encodeResultAvailable(EncodeResult.of(buffer.copyFrame(info), PresentationTimeUs(info.presentationTimeUs)))
            }
            codec.releaseOutputBuffer(index, false)
        } catch (e: Exception) {
            errorOccurred(e)
        }
    }

    override fun onError(codec: MediaCodec, e: MediaCodec.CodecException) {
        if (this.codec !== codec) return
        errorOccurred(e)
    }

    override fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat) {
    }

    companion object {
        private const val MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC
    }
}
