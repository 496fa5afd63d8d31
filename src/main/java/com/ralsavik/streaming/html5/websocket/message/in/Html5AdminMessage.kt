/*
 * Holds the text of an incoming admin message, read by Gson from the JSON key "text". Equality,
 * hash and string form all rest on that text alone.
 */
package com.ralsavik.streaming.html5.websocket.message.`in`

import com.google.gson.annotations.SerializedName

/**
 * 管理者(システム)からのメッセージ
 */
class Html5AdminMessage {
    /**
     * テキスト
     */
    @SerializedName("text")
    lateinit var message: String
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Html5AdminMessage) return false

        if (message != other.message) return false

        return true
    }

    override fun hashCode(): Int {
        // message is lateinit, so reading it before Gson sets it throws; equals and toString make
        // the same read.
        return message.hashCode()
    }

    override fun toString(): String {
        return "Html5AdminMessage(message=$message)"
    }
}
