package com.ralsavik.TCLive.screencast.model.encoder

import android.media.AudioRecord

/**
 * NOTE: 一般的な失敗 (ERROR) に対するエラー
 */
internal class AudioRecordGeneralException : AudioRecordException(
    "A generic operation failure.",
    AudioRecord.ERROR
)
