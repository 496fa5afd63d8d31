/*
 * Wraps LoggingApi.logEvent with fixed event ids for playback and audio events. Only a disconnect
 * is logged with type "error". Calls without a movieId send null, which LoggingApi writes as "-1".
 */
package com.ralsavik.TCLive

object PlaybackEventLogger {
    fun logHtml5Started(is3g: Boolean) {
        LoggingApi.logEvent("info", null, "html5_started", "is_3g: $is3g")
    }

    fun logHtml5Stopped(movieId: Long) {
        LoggingApi.logEvent("info", movieId, "html5_stopped", null)
    }

    fun logHtml5Connected(movieId: Long) {
        LoggingApi.logEvent("info", movieId, "html5_connected", null)
    }

    fun logHtml5Disconnected(movieId: Long, errorCode: Int) {
        // The detail holds the code as text, for example "error_code: 3".
        LoggingApi.logEvent("error", movieId, "html5_disconnected", "error_code: $errorCode")
    }

    fun logAudioDevices(devices: String?) {
        LoggingApi.logEvent("info", null, "audio_devices", devices)
    }

    fun logBluetoothScoEnabled(movieId: Long, devices: String?) {
        LoggingApi.logEvent("info", movieId, "bluetooth_sco_enabled", devices)
    }

    fun logBluetoothScoDisabled(movieId: Long) {
        LoggingApi.logEvent("info", movieId, "bluetooth_sco_disabled", null)
    }
}
