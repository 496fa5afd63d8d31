/*
 * Gives implementers, who supply an OkHttp WebSocket, a Gson instance and close, ready-made
 * methods to send control messages and parse replies. Each send method builds an outgoing object,
 * turns it into a message with toMessage, serializes it with the shared gson and hands the JSON to
 * WebSocket.send as a text frame. The parse methods run the same gson on received text.
 */
package com.ralsavik.streaming.html5.websocket

import android.util.Base64
import com.google.gson.Gson
import com.ralsavik.streaming.html5.websocket.message.Html5ErrorMessage
import com.ralsavik.streaming.html5.websocket.message.Html5Message
import com.ralsavik.streaming.html5.websocket.message.out.Html5ChangeCategory
import com.ralsavik.streaming.html5.websocket.message.out.Html5ChangeFrame
import com.ralsavik.streaming.html5.websocket.message.out.Html5ChangeHashTag
import com.ralsavik.streaming.html5.websocket.message.out.Html5ChangeImage
import com.ralsavik.streaming.html5.websocket.message.out.Html5ChangeTelop
import com.ralsavik.streaming.html5.websocket.message.out.Html5ClearFrame
import com.ralsavik.streaming.html5.websocket.message.out.Html5Mute
import com.ralsavik.streaming.html5.websocket.message.out.Html5TakePoll
import okhttp3.WebSocket

interface Html5Session {
    val webSocket: WebSocket
    val gson: Gson

    fun close()

    /**
     * カテゴリを変更する。
     */
    fun sendCategory(categoryId: String) {
        // WebSocket.send returns false rather than throwing when OkHttp refuses the frame, as
        // after closing begins; every send method here drops that result.
        Html5ChangeCategory(categoryId).toMessage().toJson(gson).let { webSocket.send(it) }
    }

    /**
     * 配信するフレームを変更する。
     */
    fun sendFrame(frame: String) {
        Html5ChangeFrame(frame).toMessage().toJson(gson).let { webSocket.send(it) }
    }

    /**
     * 配信のハッシュタグを変更する。
     */
    fun sendHashTag(hashTag: String) {
        Html5ChangeHashTag(hashTag).toMessage().toJson(gson).let { webSocket.send(it) }
    }

    /**
     * 配信する静止画を変更する。
     */
    fun sendImage(bitmap: ByteArray) {
        // NO_WRAP keeps line breaks out of the Base64 text, and the text grows by a third: 30000
        // bytes become 40000 characters.
        val encodedImage = Base64.encodeToString(bitmap, Base64.NO_WRAP)
        Html5ChangeImage(encodedImage).toMessage().toJson(gson).let { webSocket.send(it) }
    }

    /**
     * 配信するテロップを変更する。
     */
    fun sendTelop(telop: String) {
        Html5ChangeTelop(telop).toMessage().toJson(gson).let { webSocket.send(it) }
    }

    /**
     * 配信フレームをクリアする。
     */
    fun sendClearFrame() {
        Html5ClearFrame().toMessage().toJson(gson).let { webSocket.send(it) }
    }

    /**
     * エラーメッセージを解析する。
     */
    fun parseErrorMessage(text: String): Html5ErrorMessage? {
        // Fields absent from the text keep their defaults; malformed JSON makes Gson throw
        // JsonSyntaxException.
        return gson.fromJson(text, Html5ErrorMessage::class.java)
    }

    /**
     * メッセージを解析する。
     */
    fun parseMessage(text: String): Html5Message<*>? {
        // Because the raw class is passed, Gson gives data its default shapes, such as a map for a
        // JSON object.
        return gson.fromJson(text, Html5Message::class.java)
    }

    /**
     * ミュートを送信する。
     */
    fun sendMute() {
        Html5Mute().toMessage().toJson(gson).let { webSocket.send(it) }
    }

    fun sendPoll(message: String) {
        Html5TakePoll(message).toMessage().toJson(gson).let { webSocket.send(it) }
    }
}
