package com.ralsavik.streaming.codec

class SolrezaGatewayImpl protected constructor() : SolrezaGateway(null!!) {

    /**
     * ImplCallback adds progress reporting to the gateway callback.
     */
    private var callbackField: ImplCallback? = null

    interface ImplCallback : SolrezaGatewayCallback {
        fun onProgress(progress: Int)
    }
}
