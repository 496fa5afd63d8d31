/*
 * Tracks a Bluetooth headset and its SCO audio link, and publishes the result as a stream of State
 * values. On construction it either emits BLUETOOTH_NOT_SUPPORTED, or emits PREPARING, requests
 * the HEADSET profile proxy and registers one receiver for connection and audio broadcasts. The
 * profile listener and the receiver fill headset and device and push states through setState. An
 * internal subscriber on the same subject reacts to those states by cancelling retries or calling
 * disconnect. connect starts SCO through the helper and schedules a delayed retry when that
 * throws, and release undoes the registration and disposes both subscriptions.
 */
package com.ralsavik.streaming.bluetooth

import timber.log.Timber
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import app.network.api.invokeIfNonNull
import com.ralsavik.streaming.bluetooth.BluetoothHeadsetClient.State
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Single
import java.util.concurrent.TimeUnit

/**
 * SCO 接続周りの実装
 */
@Suppress("TooManyFunctions")
internal class BluetoothHeadsetClientImpl(
    private val context: Context
) : BluetoothHeadsetClient {
    /**
     * Both are lazy, so the AudioManager is looked up only when SCO is first started, stopped or
     * the profile service drops.
     */
    private val bluetoothSco: BluetoothScoHelper by lazy {
        BluetoothScoHelper(audioManagerSco)
    }
    private val audioManagerSco by lazy {
        AudioScoController(context.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
    }

    /**
     * Set only by the profile listener once the asynchronous proxy callback arrives, and cleared
     * when the service disconnects.
     */
    private var headset: BluetoothHeadset? = null
    /**
     * Null on hardware without Bluetooth; connect, disconnect and release check this before
     * acting.
     */
    private val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    /**
     * As a BehaviorSubject it keeps the latest state, so observeState subscribers get the current
     * value at once and setState can compare against it.
     */
    private val stateSubject: BehaviorSubject<State> = BehaviorSubject.create<State>()
    override fun observeState(): Observable<State> {
        // hide stops callers from casting back to the subject and emitting states themselves.
        return stateSubject.hide()
    }

    private var stateDisposable: Disposable? = null

    /**
     * Taken from the first connected device when the proxy arrives, replaced by the device in each
     * CONNECTED broadcast, and cleared on disconnect.
     */
    private var device: BluetoothDevice? = null
    override val connectedDevice: BluetoothDevice? get() {
        return device
    }

    override fun connect() {
        if (!checkBluetoothSupported()) {
            return
        }
        invokeIfNonNull(headset, device)
        { headset, device ->
            try {
                bluetoothSco.startScoRetry(headset, device)
            } catch (e: NullPointerException) {
                // disconnect must come before scheduleRetry because disconnect cancels any pending
                // retry; in the other order the retry just scheduled would be dropped.
                disconnect()
                scheduleRetry()
            }
        }
    }

    override fun disconnect() {
        if (!checkBluetoothSupported()) {
            return
        }
        // Cancelling first means an explicit disconnect is not followed by a timed reconnect.
        cancelRetry()
        invokeIfNonNull(headset, device)
        { headset, device ->
            bluetoothSco.stopSco(headset, device)
        }
    }

    @get:SuppressLint("MissingPermission")
    override val isScoConnected: Boolean get() {
        // When either device or headset is null the chain yields null and control falls through to
        // return false.
        device?.let { target ->
            headset?.isAudioConnected(target)
        }?.let {
            return it
        }
        return false
    }

    override fun release() {
        if (!checkBluetoothSupported()) {
            return
        }
        invokeIfNonNull(bluetoothAdapter, headset) { adapter, headset ->
            adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset)
        }
        // Registration happened in init only when the adapter exists, matching the guard above;
        // Android throws if a receiver that is not registered is unregistered, so release should
        // run once.
        context.unregisterReceiver(broadcastReceiver)
        if (stateDisposable?.isDisposed == false) {
            stateDisposable?.dispose()
        }
        if (retryDisposable?.isDisposed == false) {
            retryDisposable?.dispose()
        }
    }

    private fun checkBluetoothSupported(): Boolean {
        if (!isBluetoothAvailable()) {
            Timber.e("bluetooth not supported")
        }
        return isBluetoothAvailable()
    }

    private fun isBluetoothAvailable() = bluetoothAdapter != null

    private fun setState(state: State) {
        // Drops repeats: two CONNECTED broadcasts in a row emit HEADSET_CONNECTED once, so the
        // internal subscriber does not reset the retries twice.
        if (stateSubject.value == state) {
            return
        }
        stateSubject.onNext(state)
    }

    private val profileListener = object : BluetoothProfile.ServiceListener {
        @SuppressLint("MissingPermission")
        override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
            if (proxy !is BluetoothHeadset) {
                return
            }
            headset = proxy
            // Only the first connected headset is tracked; with none connected, device stays null.
            this@BluetoothHeadsetClientImpl.device =
                    headset?.connectedDevices?.firstOrNull()
            invokeIfNonNull(headset, this@BluetoothHeadsetClientImpl.device) { _, _ ->
                setState(State.HEADSET_CONNECTED)
            }

            // Checked after HEADSET_CONNECTED, so when audio is already routed on attach,
            // subscribers see the headset state before the SCO state.
            if (isScoConnected) {
                setState(State.SCO_CONNECTED)
            }
        }

        override fun onServiceDisconnected(profile: Int) {
            headset = null
            device = null
            // The subscriber runs synchronously, so its disconnect call finishes before stopSco
            // below resets the audio mode.
            setState(State.HEADSET_DISCONNECTED)
            audioManagerSco.stopSco()
        }
    }

    private var retryDisposable: Disposable? = null
    private var retryCount: Int = 0

    private fun scheduleRetry() {
        cancelRetry()
        // retryCount is reset to 0 on HEADSET_CONNECTED; with RETRY_MAX at 3 the check passes for
        // counts 0 to 3, so at most four retries run.
        if (retryCount > RETRY_MAX) {
            return
        }
        retryCount++
        // retry
        retryDisposable = Single.timer(300, TimeUnit.MILLISECONDS)
                .subscribe(Consumer<Long> {
                    connect()
                }, Consumer<Throwable> { })
    }

    private fun registerProfileAndReceivers() {
        bluetoothAdapter?.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET)
        context.registerReceiver(
                broadcastReceiver,
                IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
        )
        context.registerReceiver(
                broadcastReceiver,
                IntentFilter(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)
        )

        // Runs synchronously on whichever thread calls setState; as a BehaviorSubject subscriber
        // it first receives PREPARING, which falls into the else branch.
        stateDisposable = stateSubject.subscribe {
            when (it) {
                State.HEADSET_CONNECTED -> {
                    retryCount = 0
                    cancelRetry()
                }

                State.HEADSET_DISCONNECTED -> {
                    cancelRetry()
                    disconnect()
                }

                State.SCO_CONNECTED -> {
                    cancelRetry()
                }

                // Losing the audio link tears down SCO but keeps the headset and the retry count.
                State.SCO_DISCONNECTED -> {
                    disconnect()
                }
                else -> {
                }
            }
        }
    }

    private fun cancelRetry() {
        if (retryDisposable?.isDisposed == false) {
            retryDisposable?.dispose()
        }
        // Nulling the handle keeps later isDisposed checks from acting on a finished timer.
        retryDisposable = null
    }

    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED -> {
                    // A missing extra is treated as disconnected.
                    val intState = intent.getIntExtra(
                            BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED
                    )
                    Timber.d("Bluetooth onConnectionStateChanged $intState")
                    when (intState) {
                        BluetoothProfile.STATE_CONNECTED -> {
                            device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)

                            invokeIfNonNull(headset, device) { _, _ ->
                                retryCount = 0
                                setState(State.HEADSET_CONNECTED)
                            }
                            if (isScoConnected) {
                                setState(State.SCO_CONNECTED)
                            }
                        }
                        BluetoothProfile.STATE_DISCONNECTED -> {
                            device = null
                            setState(State.HEADSET_DISCONNECTED)
                        }
                        else -> {
                            // do nothing
                        }
                    }
                }
                BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED -> {
                    // A missing extra is treated as audio disconnected.
                    val intState = intent.getIntExtra(
                            BluetoothProfile.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED)
                    Timber.d("Bluetooth onAudioStateChanged $intState")
                    when (intState) {
                        BluetoothHeadset.STATE_AUDIO_CONNECTED -> {
                            setState(State.SCO_CONNECTED)
                        }
                        BluetoothHeadset.STATE_AUDIO_DISCONNECTED -> {
                            setState(State.SCO_DISCONNECTED)
                        }
                        else -> {
                            // do nothing
                        }
                    }
                }
            }
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in textual order, so this block must stay
     * after broadcastReceiver, profileListener and stateSubject; moved earlier, registration would
     * see them uninitialized.
     */
    init {
        if (bluetoothAdapter == null) {
            Timber.d("Bluetooth not supported.")
        }

        if (!isBluetoothAvailable()) {
            stateSubject.onNext(State.BLUETOOTH_NOT_SUPPORTED)
        } else {
            stateSubject.onNext(State.PREPARING)
            registerProfileAndReceivers()
        }
    }

    companion object {
        /**
         * Caps retries per connection; see the worked count in scheduleRetry.
         */
        private const val RETRY_MAX = 3
    }
}
