/*
 * Wraps a frame string, serialized under "frame", as an outgoing Html5Message of type "setframe".
 */
package com.ralsavik.streaming.html5.websocket.message.out

import com.google.gson.annotations.SerializedName
import com.ralsavik.streaming.html5.websocket.message.Html5Message

data class Html5ChangeFrame(
        @SerializedName("frame")
        private val frame: String
) {
    fun toMessage(): Html5Message<Html5ChangeFrame> {
        return Html5Message("setframe", this)
    }
}
