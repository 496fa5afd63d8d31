package com.ralsavik.streaming.html5.websocket

import e.b.d.f.item.Item
import com.ralsavik.streaming.html5.websocket.message.Html5ErrorCode

interface Html5EventListener : Html5Listener {

    fun onBitmap(time: Int)
    fun onStreamInfo(item: Item)
    fun onFrame(frame: String)
    fun onCountChanged(time: Int)
    fun onHashTag(hashTag: String)
    fun onCategory(category: String)
    /**
     * Html5WebSocket calls this only with a non-null code parsed from a text message.
     */
    fun onError(errorCode: Html5ErrorCode?)
    fun onTelopCleared()
    fun onSizeChanged(currentViewer: Int, totalViewer: Int)

    fun onViewerCount(count: Int)

    /**
     * 送信したデータの状態が返ってくるコールバック
     *
     * @param frameCount 処理したデータ数
     * @param presentationTime 処理したデータの時間stamp
     */
    fun onPosition(frameCount: Int, presentationTime: Int)

    fun onTime(time: Long)

    /**
     * No-op by default, so implementers need not override it.
     */
    fun onDefault(value: Int) {}
}
