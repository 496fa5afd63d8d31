/*
 * Plays incoming Opus payloads through an AudioPlaybackPipeline owned by a dedicated handler
 * thread, and keeps its volume in step with the system stream volume. Factory.create picks the
 * device's preferred sample rate and frames per buffer. start registers a volume receiver, starts
 * the thread, waits for it and pushes the current volume, and stop reverses this. Payloads and
 * volume changes are posted to the thread's handler, so the pipeline is used only on that thread,
 * and calls made before start or after stop are dropped.
 */
package com.ralsavik.streaming.recoder.audio

import android.content.Context
import android.os.Handler
import com.ralsavik.base.infra.os.AbstractHandlerThread
import com.ralsavik.base.utils.audio.StreameType
import com.ralsavik.base.utils.audio.VolumeChangedReceiver
import com.ralsavik.base.utils.audio.maxVolume
import com.ralsavik.base.utils.audio.optimumSampleRate
import com.ralsavik.base.utils.audio.outputFramesPerBuffer
import com.ralsavik.base.utils.audio.volume
import com.ralsavik.base.utils.core.ContextUtils
import com.ralsavik.domainmodule.infra.live.AudioManifest

class OpenSLPlayer private constructor(
    private val manifest: AudioManifest,
    private val sampleRate: Int,
    private val bufferSize: Int,
    private val outputSource: AudioOutputSource
) {
    private var context: Context? = null

    private fun setVolume() {
        val c = context ?: return

        val type = StreameType.fromValue(outputSource.value) ?: StreameType.Music

        // Voice call output takes its volume from the Bluetooth SCO stream; unknown stream values
        // already fell back to Music above.
        val streamType = if (type == StreameType.VoiceCall) StreameType.BluetoothSco else type

        val audioManager = ContextUtils.audioManager(c)

        val volume: Int = audioManager.volume(streamType)
        val maxVolume: Int = audioManager.maxVolume(streamType)

        playerThread?.setVolume(volume, maxVolume)
    }

    private val volumeChangeReceiver = VolumeChangedReceiver { setVolume() }

    private var playerThread: PlayerThread? = null

    fun writePayload(payload: ByteArray, timestamp: Long) {
        playerThread?.write(payload, timestamp)
    }

    fun start(context: Context) {
        context.registerReceiver(volumeChangeReceiver, VolumeChangedReceiver.intentFilter())

        this.context = context

        val playerThread = PlayerThread(manifest, sampleRate, bufferSize, outputSource)
        playerThread.start()
        playerThread.waitUntilReady()

        // Assigned only after waitUntilReady returns, so writePayload and setVolume see either
        // null or a thread that has passed that wait.
        this.playerThread = playerThread

        // Runs after playerThread is set; any earlier call would drop the volume.
        setVolume()
    }

    fun stop() {
        // A second stop, or a stop without start, finds context null and does nothing here.
        context?.unregisterReceiver(volumeChangeReceiver)
        context = null

        playerThread?.quit()
        playerThread = null
    }

    private class PlayerThread(
        private val manifest: AudioManifest,
        private val sampleRate: Int,
        private val bufferSize: Int,
        private val outputSource: AudioOutputSource
    ): AbstractHandlerThread<Handler>(
        "palyer_thread"
    ) {
        private var recorder: AudioPlaybackPipeline? = null

        fun write(payload: ByteArray, timestamp: Long) {
            handler?.post {
                recorder?.feedOpus(payload)
            }
        }

        fun setVolume(volume: Int, maxVolume: Int) {
            handler?.post {
                recorder?.updateVolume(volume, maxVolume)
            }
        }

        /**
         * The no-argument Handler binds to the calling thread's looper, so this must run on the
         * player thread.
         */
        override fun createHandler(): Handler = Handler()

        override fun onLooperPrepared() {
            android.os.Process.setThreadPriority(
                android.os.Process.THREAD_PRIORITY_URGENT_AUDIO
            )

            recorder = AudioPlaybackPipeline(manifest, sampleRate, outputSource, bufferSize)

            super.onLooperPrepared()
        }

        override fun onLooperReleased() {
            recorder?.release()
            recorder = null
        }
    }

    companion object Factory {
        fun create(
            audioManifest: AudioManifest,
            context: Context,
            audioOutputSource: AudioOutputSource
        ): OpenSLPlayer {
            val audioManager = ContextUtils.audioManager(context)

            val sampleRate = optimumSampleRate(audioManager) ?: audioManifest.sampleRate
            // This is a count of frames, not bytes, and it is 256 when the device reports none. A
            // device-reported sample rate such as 48000 replaces the manifest rate; the manifest
            // rate is used only when the device reports none.
            val framesPerBuffer = outputFramesPerBuffer(audioManager) ?: 256

            return OpenSLPlayer(audioManifest, sampleRate, framesPerBuffer, audioOutputSource)
        }
    }
}
