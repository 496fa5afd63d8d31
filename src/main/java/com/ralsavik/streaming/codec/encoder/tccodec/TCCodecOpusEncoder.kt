/*
 * Feeds recorder audio into an Opus encoder and passes each encoded payload, timestamped when that
 * payload arrives, to the constructor's callback. configure() must run before start(), because it
 * initializes the encoder and registers the recorder callback that drives encoding; release()
 * stops recording and then closes the encoder.
 */
package com.ralsavik.streaming.codec.encoder.tccodec

import com.obvinor.TCCodec.IDataListener
import com.obvinor.TCCodec.OpusEncoder
import com.ralsavik.domainmodule.infra.live.AudioManifest
import com.ralsavik.streaming.codec.core.AudioRecorder2
import com.ralsavik.streaming.codec.core.EncodeResult
import com.ralsavik.streaming.codec.core.PresentationTimeUs

class TCCodecOpusEncoder(
    private val manifest: AudioManifest,
    private val recorder: AudioRecorder2,
    private val onEncodeResultAvailable: (EncodeResult) -> Unit
) {
    private val opusEncoder = OpusEncoder()

    fun configure() {
        opusEncoder.init_ex(manifest.sampleRate, manifest.channelCount, 960, 48000, 5)

        recorder.prepare(manifest) {
            opusEncoder.encode(it, IDataListener { payload ->
                onEncodeResultAvailable(EncodeResult.of(payload, PresentationTimeUs.now()))
            })
        }
    }

    fun start() {
        recorder.start()
    }

    fun release() {
        recorder.stop()
        opusEncoder.close()
    }
}
