package com.ralsavik.domainmodule.infra.live

/**
 * CRF encodes at a constant quality, VBR at a variable bit rate.
 */
enum class H264EncodeMode {
    CRF,
    VBR
}
