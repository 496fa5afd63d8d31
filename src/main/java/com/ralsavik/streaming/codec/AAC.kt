package com.ralsavik.streaming.codec

internal object AAC {

    @JvmStatic
    fun buildAudioSpecificConfig(sampleRate: Int, channelCount: Int): ByteArray {
        val samplingFrequencyIndex = samplingFrequencyIndex(sampleRate)

        // 1st byte: 5 bit audio object type (00010), upper 3 bits of the sampling frequency index
        // 2nd byte: lowest bit of the sampling frequency index, 4 bit channel configuration,
        //           3 flag bits left at zero

        return byteArrayOf(
                (0x10 or (samplingFrequencyIndex and 0x0E shr 1)).toByte(),
                (samplingFrequencyIndex and 0x01 shl 7 or (channelCount and 0x0F shl 3)).toByte()
        )
    }

    /**
     * Rates not in the table fall back to index 4, the 44100 Hz entry.
     */
    private fun samplingFrequencyIndex(sampleRate: Int): Int {
        return when (sampleRate) {
            96000 -> 0
            88200 -> 1
            64000 -> 2
            48000 -> 3
            44100 -> 4
            32000 -> 5
            24000 -> 6
            22050 -> 7
            16000 -> 8
            12000 -> 9
            11025 -> 10
            8000 -> 11
            7350 -> 12
            else -> 4
        }
    }
}
