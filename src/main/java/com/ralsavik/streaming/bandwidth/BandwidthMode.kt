package com.ralsavik.streaming.bandwidth

enum class BandwidthMode {
    Normal,
    Low
}
