package com.ralsavik.TCLive.screencast.model.encoder

import android.media.AudioRecord

/**
 * NOTE: メソッドの不適切な使用 (ERROR_INVALID_OPERATION) に対するエラー
 */
internal class AudioRecordInvalidOperationException : AudioRecordException(
    "The improper use of a method.",
    AudioRecord.ERROR_INVALID_OPERATION
)
