/*
 * Wraps a base64 image string, serialized under "base64", as an outgoing Html5Message of type
 * "image".
 */
package com.ralsavik.streaming.html5.websocket.message.out

import com.google.gson.annotations.SerializedName
import com.ralsavik.streaming.html5.websocket.message.Html5Message

data class Html5ChangeImage(
        @SerializedName("base64")
        private val base64Image: String
) {
    fun toMessage(): Html5Message<Html5ChangeImage> {
        return Html5Message("image", this)
    }
}
