/*
 * Callbacks for an opened connection and for errors, whose throwable may be null.
 */
package com.ralsavik.streaming.html5.websocket

/**
 * HTML5配信用のリスナー。
 */
interface Html5Listener {
    fun onError(throwable: Throwable?)
    fun onOpened()
}
