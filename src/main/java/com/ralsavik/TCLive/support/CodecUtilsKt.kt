/*
 * Tells whether a codec buffer carries configuration data rather than media.
 */
package com.ralsavik.TCLive.support

import android.media.MediaCodec

fun MediaCodec.BufferInfo.isConfigFrame(): Boolean {
    return (flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0
}
