package com.ralsavik.domainmodule.infra.live

/**
 * rawValue is the codec id sent in the group-live configuration; 0 stands for none.
 */
enum class AudioCodec(val rawValue: Int) {
    OPUS(1),
    AAC(2)
}
