package app.solreza.stream.model

/**
 * Receives the stream state changes that the OnStreamStatusReceived handlers report: only the
 * members they call.
 */
interface StreamStatus {
    fun onOnline()
    fun onOffline()
    fun onPaused()
    fun onResumed()
    fun onReconnecting()
    fun onFull()
    fun onBanned()
    fun onEnded()
    fun onError()
}
