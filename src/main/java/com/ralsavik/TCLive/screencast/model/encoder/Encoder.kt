/*
 * Minimal lifecycle contract: an encoder is started, then stopped.
 */
package com.ralsavik.TCLive.screencast.model.encoder

interface Encoder {
    fun start()
    fun stop()
}
