/*
 * Wraps telop text, serialized under "text", as an outgoing Html5Message of type "subtitle".
 */
package com.ralsavik.streaming.html5.websocket.message.out

import com.google.gson.annotations.SerializedName
import com.ralsavik.streaming.html5.websocket.message.Html5Message

data class Html5ChangeTelop(
        @SerializedName("text")
        private val telop: String
) {
    fun toMessage(): Html5Message<Html5ChangeTelop> {
        return Html5Message("subtitle", this)
    }
}
