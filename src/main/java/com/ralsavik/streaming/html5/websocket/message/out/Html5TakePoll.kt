/*
 * Wraps poll text, serialized under the key "text", as an outgoing Html5Message of type "poll".
 */
package com.ralsavik.streaming.html5.websocket.message.out

import com.google.gson.annotations.SerializedName
import com.ralsavik.streaming.html5.websocket.message.Html5Message

data class Html5TakePoll(
        @SerializedName("text")
        private val message: String
) {
    fun toMessage(): Html5Message<Html5TakePoll> {
        return Html5Message("poll", this)
    }
}
