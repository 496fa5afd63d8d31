/*
 * Reports the microphone as input and picks the output stream by whether Bluetooth SCO is
 * connected, driven by the headset client's state stream. enabled() makes up to three
 * subscriptions to observeState(). One forwards state changes to the callback, one asks the client
 * to connect, and on listed models one runs a silent player around SCO. All share one
 * CompositeDisposable, which disable() clears before disconnecting the client. Calling enabled()
 * twice without disable() adds duplicate subscriptions.
 */
package com.ralsavik.Utility

import android.media.MediaRecorder
import android.os.Build
import android.os.Handler
import com.obvinor.TCCodec.opensl.SLAudioPlayer
import com.ralsavik.base.infra.os.AbstractHandlerThread
import com.ralsavik.streaming.bluetooth.BluetoothHeadsetClient
import com.ralsavik.streaming.recoder.audio.AudioOutputSource
import timber.log.Timber
import io.reactivex.disposables.CompositeDisposable

class AudioSourceProviderImpl2(private val bluetoothHeadsetClient: BluetoothHeadsetClient) : AudioSourceProvider {
    override var callback: AudioSourceProvider.Callback? = null

    override val inputSource: Int = MediaRecorder.AudioSource.MIC

    override var audioSessionId: Int = -1

    /**
     * clear() disposes the subscriptions but keeps the container usable, so enabled() works again
     * after disable().
     */
    private val disposables = CompositeDisposable()

    override fun enabled() {
        // The comparer treats SCO_DISCONNECTED and HEADSET_DISCONNECTED in a row as one event, so
        // SCO_CONNECTED, SCO_DISCONNECTED, HEADSET_DISCONNECTED fires the callback twice.
        disposables.add(
            bluetoothHeadsetClient.observeState()
                .filter { it in listOf(
                    BluetoothHeadsetClient.State.HEADSET_DISCONNECTED,
                    BluetoothHeadsetClient.State.SCO_CONNECTED,
                    BluetoothHeadsetClient.State.SCO_DISCONNECTED
                ) }
                .distinctUntilChanged { prev, curr ->
                    prev == BluetoothHeadsetClient.State.SCO_DISCONNECTED && curr == BluetoothHeadsetClient.State.HEADSET_DISCONNECTED ||
                            prev == BluetoothHeadsetClient.State.HEADSET_DISCONNECTED && curr == BluetoothHeadsetClient.State.SCO_DISCONNECTED
                }
                .subscribe { callback?.onInputSourceChanged(inputSource); callback?.onOutputSourceChanged(outputSource) }
        )
        // An error in this stream is only logged and ends this subscription.
        disposables.add(
            bluetoothHeadsetClient.observeState()
                .filter { it == BluetoothHeadsetClient.State.HEADSET_CONNECTED ||
                        it == BluetoothHeadsetClient.State.SCO_DISCONNECTED }
                .subscribe({ bluetoothHeadsetClient.connect() }) { Timber.e("failed to connectSco") }
        )
        // Keeps a silent stream playing while SCO is connected on affected devices
        if (hasScoMicInputBug) {
            var soundlessPlayer: SoundleesPlayer? = null
            // Sets the stop flag first so pending ticks are dropped, then quits and joins the
            // thread before clearing the reference.
            fun stopSoundlessPlayer() {
                soundlessPlayer?.stopRequested = true
                soundlessPlayer?.quit()
                soundlessPlayer?.join()
                soundlessPlayer = null
            }

            // Stopping first means a repeated SCO_CONNECTED never leaves two player threads
            // running.
            fun startSoundlessPlayer() {
                stopSoundlessPlayer()
                SoundleesPlayer().also {
                    it.start()
                    soundlessPlayer = it
                }
            }

            disposables.add(
                bluetoothHeadsetClient.observeState()
                    .doFinally { stopSoundlessPlayer() }
                    .subscribe({
                        when (it) {
                            BluetoothHeadsetClient.State.SCO_CONNECTED -> startSoundlessPlayer()
                            BluetoothHeadsetClient.State.SCO_DISCONNECTED, BluetoothHeadsetClient.State.HEADSET_DISCONNECTED -> stopSoundlessPlayer()
                            else -> {
                            }
                        }

                    }) { Timber.e("soundlessPlayer failure") }
            )
        }
    }

    override fun disable() {
        disposables.clear()
        bluetoothHeadsetClient.disconnect()
    }

    override val outputSource: Int
        get() = when {
            bluetoothHeadsetClient.isScoConnected -> AudioOutputSource.VoiceCall.value
            else -> AudioOutputSource.Music.value
        }

    override val isSco: Boolean
        get() = bluetoothHeadsetClient.isScoConnected

    /**
     * Looper thread that queues one silent sample every second until stopRequested is set, closing
     * the player when the looper is released.
     */
    private class SoundleesPlayer : AbstractHandlerThread<Handler>("soundless_player") {
        override fun createHandler(): Handler {
            return Handler()
        }

        var stopRequested: Boolean = false
            set(value) {
                // Removing queued messages drops the already-posted next tick, so playInternal
                // does not run again.
                if (value) {
                    handler?.removeCallbacksAndMessages(null)
                }
                field = value
            }

        /**
         * Created on first use from the looper thread; uses the voice-call stream, the same one
         * outputSource reports while SCO is connected.
         */
        private val player: SLAudioPlayer by lazy {
            val streamType = AudioOutputSource.VoiceCall.value
            SLAudioPlayer(
                48000,
                1,
                10,
                2,
                streamType
            ).also {
                it.setVolumeRate(0)
            }
        }


        override fun onLooperPrepared() {
            super.onLooperPrepared()
            playInternal()
        }

        override fun onLooperReleased() {
            player.close()
        }


        /**
         * Re-posts itself every 1000 ms; a null handler ends the loop.
         */
        private fun playInternal() {
            if (stopRequested) {
                return
            }
            player.queueBuffer(ShortArray(1) { 0 }, 1)

            handler?.postDelayed({ playInternal() }, 1000)
        }
    }

    companion object {
        /**
         * Evaluated once, when the class loads.
         */
        private val hasScoMicInputBug = Build.MODEL in listOf("ANE-LX2J", "Pixel 2", "Pixel 2 XL")
    }

}
