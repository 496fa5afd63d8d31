package com.ralsavik.streaming.codec.core

/**
 * One encoded frame and its presentation time.
 */
data class EncodeResult(
    val data: ByteArray,
    val presentationTimeUs: PresentationTimeUs
) {
    companion object {
        @JvmStatic
        fun of(data: ByteArray, presentationTimeUs: PresentationTimeUs) = EncodeResult(data, presentationTimeUs)
    }
}
