package com.ralsavik.TCLive.screencast.model.encoder

import android.media.AudioRecord

/**
 * NOTE: 不正な値の使用 (BAD_VALUE) に対するエラー
 */
internal class AudioRecordBadValueException : AudioRecordException(
    "The use of an invalid value.",
    AudioRecord.ERROR_BAD_VALUE
)
