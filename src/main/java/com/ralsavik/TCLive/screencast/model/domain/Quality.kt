/*
 * Three video quality presets, each fixing bit rate, frame rate and maximum video size.
 */
package com.ralsavik.TCLive.screencast.model.domain

// ビデオの品質（画質）
enum class Quality(val index: Int, val bitRate: Int, val frameRate: Int, val maxVideoSize: Int) {
    High(0, 1024 * 1000, 30, 720),
    Standard(1, 700 * 1024, 30, 720),
    Low(2, 360 * 1024, 30, 480)
}
