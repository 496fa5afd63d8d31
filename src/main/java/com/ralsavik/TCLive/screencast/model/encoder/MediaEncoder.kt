/*
 * Base for MediaCodec encoders in asynchronous mode. Subclasses create and configure the codec,
 * and this class registers itself as the codec callback. The codec is built the first time
 * mediaCodecHolder is accessed. start and stop then drive the source and the codec on the holder's
 * thread. Each output buffer is copied into a new array and passed with its BufferInfo to
 * onEncodedListener before the buffer is released.
 */
package com.ralsavik.TCLive.screencast.model.encoder

import android.annotation.TargetApi
import android.media.MediaCodec
import android.media.MediaCodec.BufferInfo
import android.media.MediaCodec.Callback
import android.media.MediaCodec.CodecException
import android.media.MediaFormat
import android.os.Build
import timber.log.Timber
// MediaCodec の非同期コールバックでエンコードし、出力を onEncodedListener に渡す
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal abstract class MediaEncoder<T : Encoder>(
    protected val recorder: T,
    private val onEncodedListener: (ByteArray, BufferInfo) -> Unit
) : Callback() {

    protected val mediaCodecHolder: MediaCodecHolder by lazy {
        MediaCodecHolder().apply {
            initMediaCodec {
                createMediaCodec().also {
                    // The callback is set before configure, as asynchronous mode requires.
                    it.setCallback(this@MediaEncoder)
                    configureCodec(it)
                }
            }
        }
    }

    protected abstract fun createMediaCodec(): MediaCodec

    protected abstract fun configureCodec(mediaCodec: MediaCodec)

    // NOTE: Callback
    override fun onInputBufferAvailable(codec: MediaCodec, index: Int) {
    }

    override fun onOutputBufferAvailable(codec: MediaCodec, index: Int, info: BufferInfo) {
        when {
            index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> Timber.d("Output format changed.")
            index == MediaCodec.INFO_TRY_AGAIN_LATER -> Timber.d("Try again later.")
            // For a non-negative index, bytes from offset to offset plus size are copied. With
            // offset 0 and size 512, that gives 512 bytes.
            Int.MIN_VALUE > index || -1 < index -> codec.getOutputBuffer(index)?.let { outputBuffer ->
                outputBuffer.position(info.offset)
                outputBuffer.limit(info.offset + info.size)

                val bytes = ByteArray(info.size)
                outputBuffer.get(bytes)
                onEncodedListener(bytes, info)
                outputBuffer.position(info.offset)

                // Releasing hands the buffer back to the codec; otherwise the codec runs out of
                // output buffers.
                codec.releaseOutputBuffer(index, false)
            }
            else -> Timber.d("unexpected error. index is $index")
        }
    }

    override fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat) {}

    override fun onError(codec: MediaCodec, e: CodecException) {}

    open fun start() {
        mediaCodecHolder.start { mediaCodec ->
            recorder.start()
            mediaCodec.start()
        }
    }

    /**
     * Stopping releases the codec and quits the holder's thread, so this encoder cannot be started
     * again.
     */
    open fun stop() {
        mediaCodecHolder.stop { mediaCodec ->
            recorder.stop()
            mediaCodec.stop()
            mediaCodec.release()
        }
    }
}
