/*
 * Wraps a category id, serialized under "categoryId", as an outgoing Html5Message of type
 * "category" that carries this object as its payload.
 */
package com.ralsavik.streaming.html5.websocket.message.out

import com.google.gson.annotations.SerializedName
import com.ralsavik.streaming.html5.websocket.message.Html5Message

data class Html5ChangeCategory(
        @SerializedName("categoryId")
        private val categoryId: String
) {
    fun toMessage(): Html5Message<Html5ChangeCategory> {
        return Html5Message("category", this)
    }
}
