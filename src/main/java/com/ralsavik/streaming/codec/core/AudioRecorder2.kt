package com.ralsavik.streaming.codec.core

import com.ralsavik.domainmodule.infra.live.AudioManifest

/**
 * A PCM source that pushes each recorded chunk to onInputAvailable once prepared.
 */
interface AudioRecorder2 {
    fun prepare(manifest: AudioManifest, onInputAvailable: (ByteArray) -> Unit)
    fun start()
    fun stop()
}
