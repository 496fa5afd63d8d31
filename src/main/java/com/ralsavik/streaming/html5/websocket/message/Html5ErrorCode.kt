/*
 * Maps numeric error codes, such as those parsed from incoming error messages, to entries that
 * carry string resources, and formats a localized message with the code appended.
 */
package com.ralsavik.streaming.html5.websocket.message

import android.content.Context
import androidx.annotation.StringRes
import com.ralsavik.streaming.R

/**
 * HTML5配信用のエラーコード
 */
enum class Html5ErrorCode(val code: Int, @StringRes val messageIdRes: Int? = null) {
    FailedToContinue(300, R.string.error_streaming_tag_300),
    InvalidParameter(400, R.string.error_streaming_tag_400),
    AuthorizationRequired(401, R.string.error_streaming_tag_401),
    AccessForbidden(403, R.string.error_streaming_tag_403),
    InvalidData(405, R.string.error_streaming_tag_405),
    Timeout(406, R.string.error_streaming_tag_406),
    Disconnected(407, R.string.error_streaming_tag_407),
    BitrateTooHigh(408, R.string.error_streaming_tag_408),
    FrameRateTooHigh(409, R.string.error_streaming_tag_409),
    VideoSizeTooBig(410, R.string.error_streaming_tag_410),
    PrivateLiveIsForbidden(411, R.string.error_streaming_tag_411),
    CameraLiveIsForbidden(412, R.string.error_streaming_tag_412),
    DataUnavailable(503, R.string.error_streaming_tag_503),
    ServerUnavailable(505, R.string.error_streaming_tag_505),
    Timeup(506, R.string.error_streaming_tag_506),
    ;

    companion object {
        /**
         * Linear search over all entries that returns null for unknown codes such as 0; each call
         * allocates a fresh values() array.
         */
        fun of(code: Int): Html5ErrorCode? {
            return values().find { it.code == code }
        }
    }

    /**
     * Null only when no resource is set; for Timeout it yields the resource text followed by "
     * (406)".
     */
    fun errorMessage(context: Context): String? = messageIdRes?.let { messageId ->
        "${context.getString(messageId)} ($code)"
    }
}
