package com.ralsavik.base.utils.audio

import android.media.AudioFormat
import android.media.AudioRecord

/**
 * Tells whether the device can record at a sample rate; answers are remembered per rate.
 */
class SampleRateSupport private constructor() {
    private val supported = HashMap<Int, Boolean>()

    @Synchronized
    fun isSampleRateSupported(sampleRate: Int): Boolean =
        supported.getOrPut(sampleRate) {
            AudioRecord.getMinBufferSize(
                sampleRate,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT
            ) > 0
        }

    companion object {
        @JvmStatic
        val instance: SampleRateSupport by lazy { SampleRateSupport() }
    }
}
