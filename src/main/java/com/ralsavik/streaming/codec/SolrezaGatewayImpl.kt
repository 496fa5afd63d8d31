package com.ralsavik.streaming.codec

class SolrezaGatewayImpl(listener: SolrezaListener) : SolrezaGateway(listener) {

    /**
     * The streamer's side of the gateway: every socket event reaches it through these callbacks.
     */
    interface SolrezaListener : SolrezaGatewayCallback

    /**
     * ImplCallback adds progress reporting to the gateway callback.
     */
    internal var callbackField: ImplCallback? = null

    interface ImplCallback : SolrezaGatewayCallback {
        fun onProgress(progress: Int)
        fun onItemCountChanged(count: Int)
        fun onLiveEnd()
        fun onStopped()
        fun onDisconnected()
    }
}
