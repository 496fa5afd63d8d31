/*
 * Encoded format types for H.264 and AAC, each with a numeric code.
 */
package com.ralsavik.TCLive.screencast.model.encoder

enum class FormatType(val code: Int) {
    H264(2),

    AAC(9)
}
