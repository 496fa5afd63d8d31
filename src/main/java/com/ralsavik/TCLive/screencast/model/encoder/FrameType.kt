/*
 * Kinds of encoded frame: key frame, configuration frame, or other.
 */
package com.ralsavik.TCLive.screencast.model.encoder

enum class FrameType {
    KeyFrame,
    ConfigFrame,
    OtherFrame
}
