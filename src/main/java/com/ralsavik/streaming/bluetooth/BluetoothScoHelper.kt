/*
 * Drives Bluetooth SCO audio for one headset. startScoRetry asks the controller to start SCO and,
 * while the headset reports no audio link, polls about once a second, re-requesting voice
 * recognition until the link appears, a request is accepted or the retry cap is hit. stopSco tears
 * this down. Both share retryTimer and retryCount, and each new start cancels the old loop, so at
 * most one poll loop runs per helper.
 */
package com.ralsavik.streaming.bluetooth

import timber.log.Timber
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.os.Build
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

internal class BluetoothScoHelper(private val audioManagerSco: AudioScoController) {

    /**
     * Handle of the current poll loop; cancelRetry disposes it and clears it to null.
     */
    private var retryTimer: Disposable? = null
    private var retryCount = 0

    fun startScoRetry(bluetoothHeadset: BluetoothHeadset, connectedDevice: BluetoothDevice) {
        // On SDK 15 and below, both entry points return without doing anything.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) { return }

        val retryStart = audioManagerSco.startSco()
        if (retryStart && !bluetoothHeadset.isAudioConnected(connectedDevice)) {
            // Dropping any earlier loop first keeps two loops from polling the same headset and
            // sharing retryCount.
            cancelRetry()

            retryCount = 0
            // The timer completes without an error, so the loop repeats it (retryUntil would only
            // resubscribe on an error, and the headset was never asked again).
            retryTimer =
                    Observable.timer(1000, TimeUnit.MILLISECONDS).repeatUntil {
                        if (bluetoothHeadset.isAudioConnected(connectedDevice)) {
                            true
                        } else {
                            val retriggered =
                                    bluetoothHeadset.startVoiceRecognition(connectedDevice)
                            // Counting starts at 0, so the cap hits on the fifth check (retryCount
                            // 4), about five seconds in, after five recognition requests.
                            val limitReached = retryCount > 3
                            if (limitReached) {
                                Timber.e("It has reached the limit of bluetooth sco retry count.")
                                stopSco(bluetoothHeadset, connectedDevice)
                            }
                            retryCount++
                            retriggered || limitReached
                        }
                    }
                            .subscribe(NoOpLongConsumer, {
                                Timber.e(it, "failed to startVoiceRecognition")
                                stopSco(bluetoothHeadset, connectedDevice)
                            })
        }
    }

    fun stopSco(bluetoothHeadset: BluetoothHeadset, connectedDevice: BluetoothDevice) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) { return }

        cancelRetry()

        // Voice recognition is stopped only while audio is connected; the controller's SCO is
        // stopped either way.
        if (bluetoothHeadset.isAudioConnected(connectedDevice)) {
            bluetoothHeadset.stopVoiceRecognition(connectedDevice)
        }

        audioManagerSco.stopSco()
    }

    private fun cancelRetry() {
        retryTimer?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        retryTimer = null
    }

    /**
     * Only the timer's completion drives repeatUntil, so the emitted tick value is ignored.
     */
    private object NoOpLongConsumer : Consumer<Long> {
        override fun accept(t: Long?) {}
    }
}
