/*
 * Tags an encoded buffer with a FrameType and exposes config and key frame checks. Frames of other
 * types defer to the base offsetMs.
 */
package com.ralsavik.TCLive.screencast.model.encoder

class TypedEncodeResult(output: ByteArray, private val frameType: FrameType, timestamp: Long) : EncodedBuffer(output, timestamp) {
    val isConfigFrame get() = frameType == FrameType.ConfigFrame

    val isKeyFrame get() = frameType == FrameType.KeyFrame

    // Config frames always carry a zero pts.
    override fun offsetMs(elapsedRealtimeUs: Long): Int {
        return if (isConfigFrame) {
            0
        } else {
            super.offsetMs(elapsedRealtimeUs)
        }
    }
}
