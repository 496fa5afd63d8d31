/*
 * Wraps a PCM byte array, compares and hashes it by content, and lazily derives a coarse level
 * from its peak.
 */
package com.ralsavik.streaming.recoder.audio

import com.ralsavik.Utility.SoundAdpcm
import java.util.Arrays

class Pcm(private val value: ByteArray) {
    private val maxLevel: Int by lazy {
        SoundAdpcm.getPCMMaxValue(value)
    }

    val level: Int by lazy {
        // Scales the peak to 0..8 for peaks up to 32768: 32767 gives 8, and 4000 gives 0, which is
        // then raised to 1.
        val level = (maxLevel * 8.1f / 32768).toInt()
        if (maxLevel > 0 && level == 0) 1 else level
    }

    override fun equals(other: Any?): Boolean {
        return this === other || (other is Pcm && this.value.contentEquals(other.value))
    }

    override fun hashCode(): Int {
        return Arrays.hashCode(value)
    }

    override fun toString(): String {
        return "Pcm(value=${this.value.contentToString()})"
    }
}
