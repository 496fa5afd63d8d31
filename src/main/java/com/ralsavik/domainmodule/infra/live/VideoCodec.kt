package com.ralsavik.domainmodule.infra.live

/**
 * rawValue is the codec id sent in the group-live configuration; 0 stands for no video.
 */
enum class VideoCodec(val rawValue: Int) {
    VP8(1),
    H264(2),
    Jpeg(3)
}
