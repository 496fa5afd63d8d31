package com.ralsavik.streaming.solreza.exception

import android.content.Context
import app.solreza.R

enum class SolrezaStatusType(val code: Int, val messageIdRes: Int) {
    InvalidImageData(2001, R.string.solreza_error_invalid_image_data),
    KickOutTargetNotFound(2002, R.string.solreza_error_kick_out_target_not_found)
    ;

    companion object {
        /**
         * Returns null for a code not listed here; unlike SolrezaStatus.findByCode, there is no
         * fallback.
         */
        fun fromCode(code: Int): SolrezaStatusType? {
            return values().find { it.code == code }
        }
    }

    fun errorMessage(context: Context): String? {
        return "${context.getString(messageIdRes)} (${code})"
    }
}
