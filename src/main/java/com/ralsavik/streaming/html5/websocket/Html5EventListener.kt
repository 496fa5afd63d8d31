/*
 * Callbacks through which Html5WebSocket reports server traffic: parsed text events map to the
 * event methods, binary acknowledgements to onPosition, and server error codes to onError.
 */
package com.ralsavik.streaming.html5.websocket

import e.b.d.f.item.Item
import com.ralsavik.streaming.html5.websocket.message.Html5ErrorCode

interface Html5EventListener : Html5Listener {

    fun onDelay(time: Int)
    fun onItem(item: Item)
    fun onTelop(telop: String)
    fun onTimeup(time: Int)
    fun onCommentEdited(userId: String)
    fun onAdminMessage(message: String)
    /**
     * Receives the error code parsed from a server error message; the parameter is nullable.
     */
    fun onError(errorCode: Html5ErrorCode?)
    fun onLiveContinued()
    fun onViewerCountUpdated(current: Int, total: Int)

    fun onCommentCount(count: Int)

    /**
     * 送信したデータの状態が返ってくるコールバック
     *
     * @param frameCount 処理したデータ数
     * @param presentationTime 処理したデータの時間stamp
     */
    fun onPosition(frameCount: Int, presentationTime: Int)

    fun onLiveStarted(movieId: Long)

    /**
     * Has an empty default body, so implementers may leave it out.
     */
    fun onDefault(value: Int) {}
}
