/*
 * Generic envelope pairing a type string with a payload, serialized to JSON by Gson and compared
 * by value over both fields.
 */
package com.ralsavik.streaming.html5.websocket.message

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * サーバーへ送信する場合と、サーバーから受信する場合で構文が同じなので、送受信に使える。
 *
 *         JSONデータ例
 *
 *         "type": "xxxxx",
 *         "data": {
 *         "param1": 1,
 *         "param2": "xxxxx",
 *          ...
 *         ...
 *         }
 */
class Html5Message<T>(@SerializedName("type")
                      private val type: String,
                      @SerializedName("data")
                      val data: T?) {
    /**
     * Gson writes type and data under their serialized names; a null data is left out unless the
     * given Gson serializes nulls.
     */
    fun toJson(gson: Gson): String = gson.toJson(this)

    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else {
            other is Html5Message<*> &&
                    this.type == other.type &&
                    this.data == other.data
        }
    }

    override fun hashCode(): Int {
        var result: Int = type.hashCode()
        // Null data adds 0, which matches equals, where two null data values compare equal.
        result = result * 31 + (data?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Html5Message(type=$type, data=$data)"
    }
}
