package com.ralsavik.TCLive.screencast.model.encoder

/**
 * NOTE: AudioRecord のエラーコードを持つエラークラス
 */
internal open class AudioRecordException(
    message: String,
    val errorCode: Int
) : Exception(message)
