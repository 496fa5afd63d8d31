/*
 * Wraps a hashtag, serialized under the key "text", as an outgoing Html5Message of type "hashtag".
 */
package com.ralsavik.streaming.html5.websocket.message.out

import com.google.gson.annotations.SerializedName
import com.ralsavik.streaming.html5.websocket.message.Html5Message

data class Html5ChangeHashTag(
        @SerializedName("text")
        private val hashTag: String
) {
    fun toMessage(): Html5Message<Html5ChangeHashTag> {
        return Html5Message("hashtag", this)
    }
}
