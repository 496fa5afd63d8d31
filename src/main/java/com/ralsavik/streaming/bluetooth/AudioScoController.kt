/*
 * Switches the AudioManager into and out of Bluetooth SCO routing: startSco turns SCO on and
 * enters communication mode, and stopSco turns SCO off and restores normal mode.
 */
package com.ralsavik.streaming.bluetooth

import android.media.AudioManager

/**
 * 音声のルーティング(SCO)の接続を指示するクラス
 */
internal class AudioScoController(private val audioManager: AudioManager) {

    fun stopSco() {
        audioManager.isBluetoothScoOn = false
        audioManager.stopBluetoothSco()
        // 解放する
        audioManager.mode = AudioManager.MODE_NORMAL
        // NOTE: IN_COMMUNICATIONは接続時のモード
    }

    /**
     * Audioモードの変更とSCO接続を行う
     */
    fun startSco(): Boolean {
        // Returns false before touching any audio state, so a false result means nothing was
        // changed.
        if (!audioManager.isBluetoothScoAvailableOffCall) {
            return false
        }
        audioManager.isBluetoothScoOn = true
        audioManager.startBluetoothSco()
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        return true
    }
}
