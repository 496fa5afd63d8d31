package com.ralsavik.TCLive.streamer

import com.ralsavik.domainmodule.infra.live.LiveMode
import java.util.Date

/**
 * While Live の状態
 */
data class WhileLiveStatusHolder(
    val movieId: Long = -1,
    val isResumed: Boolean = false,
    val resumeRetryCount: Int = 0,
    val categoryGroupId: Long? = null,
    val frameCount: Int = 0,
    val isStartWithAudioOnly: Boolean = false,
    val totalBytes: Int = 0,
    val startTime: Date = Date(),
    val liveMode: LiveMode? = null,
    val encodeFrameRate: Float = 20f,
    val encodeStarted: Boolean = false
)
