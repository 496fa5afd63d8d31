/*
 * Singleton that turns connection lifecycle events into calls on one optional listener, passing a
 * level, target id, event name and detail text. With no listener set, every log call does nothing.
 * It also keeps the latest video and audio max sizes and the two audio state codes, and only
 * logDisconnected reads them, joining them into its detail string. setMessageCreatedListener
 * zeroes those four values, so they must be set after registration to appear in a later disconnect
 * log.
 */
package app.solreza

internal object SolrezaLogger {
    /**
     * Returns the object itself, so instance and direct SolrezaLogger access share one state.
     */
    val instance: SolrezaLogger get() = this

    private var messageListener: ((
        level: String,
        movieId: Long?,
        event: String,
        detail: String?
    ) -> Unit)? = null

    fun logConnected(targetId: Long) {
        // A listener that throws is silenced so logging can never break the solreza flow.
        try {
            messageListener?.invoke("info", targetId, "solreza_connected", null)
        } catch (e: Exception) {
        }
    }

    fun logReconnected(targetId: Long) {
        try {
            messageListener?.invoke("info", targetId, "solreza_reconnected", null)
        } catch (e: Exception) {
        }
    }

    fun logStarted(is3g: Boolean) {
        try {
            // A start is not tied to a target, so the id slot is null and the is3g flag goes in
            // the detail.
            messageListener?.invoke("info", null, "solreza_started", "is_3g: $is3g")
        } catch (e: Exception) {
        }
    }

    fun logReconnectionStart(targetId: Long) {
        try {
            // Reported at error level, like disconnection, while the other lifecycle events use
            // info.
            messageListener?.invoke("error", targetId, "solreza_start_reconnection", null)
        } catch (e: Exception) {
        }
    }

    fun logStopped(targetId: Long) {
        try {
            messageListener?.invoke("info", targetId, "solreza_stopped", null)
        } catch (e: Exception) {
        }
    }

    /**
     * Example: code 7 with no exception gives error_code: 7,video_max_size: 0,audio_max_size:
     * 0,audio_state: 0,audio_recording_state: 0. An exception adds a last entry with its class
     * name and its message, which is left empty when the message is null.
     */
    fun logDisconnected(targetId: Long, errorCode: Int, exception: Throwable?) {
        val logString = listOf(
            "error_code: $errorCode",
            "video_max_size: $videoMaxSize",
            "audio_max_size: $audioMaxSize",
            "audio_state: $_audioState",
            "audio_recording_state: $_audioRecordingState",
            exception?.let {
                "exception: ${it::class.java.name}: ${it.message ?: ""}"
            }
        ).filterNotNull().joinToString(separator = ",")

        try {
            messageListener?.invoke("error", targetId, "solreza_disconnected", logString)
        } catch (e: Exception) {
        }
    }

    val videoMaxSize: Int get() = _videoMaxSize
    private var _videoMaxSize: Int = 0

    fun setVideoMaxSize(size: Int) {
        _videoMaxSize = size
    }

    val audioMaxSize: Int get() = _audioMaxSize
    private var _audioMaxSize: Int = 0

    private var _audioState: Int = 0

    fun setAudioState(state: Int) {
        _audioState = state
    }

    fun setAudioRecordingState(state: Int) {
        _audioRecordingState = state
    }

    private var _audioRecordingState: Int = 0

    fun setAudioMaxSize(size: Int) {
        _audioMaxSize = size
    }

    fun setMessageCreatedListener(messageCreatedListener: ((
        level: String,
        movieId: Long?,
        event: String,
        detail: String?
    ) -> Unit)) {
        messageListener = messageCreatedListener

        _videoMaxSize = 0
        _audioMaxSize = 0
        _audioState = 0
        _audioRecordingState = 0
    }
}
