/*
 * Encodes audio from an AudioSource into AAC with a MediaCodec in asynchronous mode. The format
 * comes lazily from AudioInfo. The init block touches the inherited holder, which creates the
 * codec on the holder's thread, registers this object as its callback and configures it. Each
 * input buffer the codec offers is filled from the source and stamped with the current monotonic
 * time. Encoded output reaches the listener through MediaEncoder.
 */
package com.ralsavik.TCLive.screencast.model.encoder

import android.annotation.TargetApi
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Build
import timber.log.Timber
// 録音した音声を AAC にエンコードする
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class AudioEncoder(
    recorder: AudioSource,
    onEncodedListener: (ByteArray, MediaCodec.BufferInfo) -> Unit,
    private val info: AudioInfo
) : MediaEncoder<AudioSource>(recorder, onEncodedListener) {

    data class AudioInfo(
        val channelMask: Int,
        val bitRate: Int,
        val channelCount: Int,
        val sampleRate: Int
    )

    /**
     * Built on first use, inside createMediaCodec on the holder's thread, and then reused by
     * configureCodec.
     */
    private val mediaFormat: MediaFormat by lazy {
        MediaFormat.createAudioFormat(
            MediaFormat.MIMETYPE_AUDIO_AAC,
            info.sampleRate,
            info.channelCount
        ).apply {
            setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
            setInteger(MediaFormat.KEY_CHANNEL_MASK, info.channelMask)
            setInteger(MediaFormat.KEY_BIT_RATE, info.bitRate)
            setInteger(MediaFormat.KEY_CHANNEL_COUNT, info.channelCount)
        }
    }

    init {
        // MediaCodec の生成と設定を行う
        mediaCodecHolder
    }

    override fun configureCodec(mediaCodec: MediaCodec) {
        mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
    }

    override fun createMediaCodec(): MediaCodec {

        // NOTE: フォーマットに対応するエンコーダ名が見つかればそれを使い、
        //       見つからなければ MIME タイプから生成する
        val codecList = MediaCodecList(MediaCodecList.REGULAR_CODECS)

        // findEncoderForFormat gives null when no regular codec matches this format, so the
        // default AAC encoder is created by MIME type.
        return codecList.findEncoderForFormat(mediaFormat)?.let { codecName ->
            MediaCodec.createByCodecName(codecName)
        } ?: MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
    }

    override fun onInputBufferAvailable(codec: MediaCodec, index: Int) {
        super.onInputBufferAvailable(codec, index)

        codec.getInputBuffer(index)?.let { inputBuffer ->
            try {
                // read returns the byte count to queue, and the timestamp is in microseconds:
                // 5,000,000,000 ns becomes 5,000,000 µs.
                val size = recorder.read(inputBuffer)
                val presentationTimeUs = System.nanoTime() / 1000
                codec.queueInputBuffer(index, 0, size, presentationTimeUs, 0)
            } catch (e: AudioRecordException) {
                Timber.e(e, "failed to read from audiorecorder.")
                try {
                    // After a failed read an empty buffer is still queued, so the codec gets its
                    // input slot back.
                    codec.queueInputBuffer(index, 0, 0, System.nanoTime() / 1000, 0)
                } catch (e2: IllegalStateException) {
                    Timber.e(e2, "failed to call queueInputBuffer.")
                }
            } catch (e: IllegalStateException) {
                Timber.e(e, "failed to call queueInputBuffer.")
            }
        }
    }

    companion object {

        /**
         * Wraps the listener so callers receive an EncodedBuffer holding only the bytes and the
         * presentation time.
         */
        fun create(
            recorder: AudioSource,
            audioInfo: AudioInfo,
            encodeListener: (encodedPacket: EncodedBuffer) -> Unit
        ) = AudioEncoder(
            recorder = recorder,
            onEncodedListener = { output, info ->
                encodeListener(EncodedBuffer(output, info.presentationTimeUs))
            },
            info = audioInfo
        )
    }
}
