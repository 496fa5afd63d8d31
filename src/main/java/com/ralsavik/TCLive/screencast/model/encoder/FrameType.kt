package com.ralsavik.TCLive.screencast.model.encoder

/**
 * Kinds of encoded frame: key, codec configuration, or any other.
 */
internal enum class FrameType {
    KeyFrame,
    ConfigFrame,
    OtherFrame
}
