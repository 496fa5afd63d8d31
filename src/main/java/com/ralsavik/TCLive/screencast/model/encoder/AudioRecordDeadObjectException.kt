package com.ralsavik.TCLive.screencast.model.encoder

import android.media.AudioRecord

/**
 * NOTE: オブジェクトが無効になり再生成が必要なこと (DEAD_OBJECT) を知らせるエラー
 */
internal class AudioRecordDeadObjectException : AudioRecordException(
    "The object reporting it is no longer valid and needs to be recreated.",
    AudioRecord.ERROR_DEAD_OBJECT
)
