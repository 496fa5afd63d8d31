/*
 * Builds an outgoing "clearframe" message whose payload is this instance, which has no fields.
 */
package com.ralsavik.streaming.html5.websocket.message.out

import com.ralsavik.streaming.html5.websocket.message.Html5Message

class Html5ClearFrame {
    fun toMessage(): Html5Message<Html5ClearFrame> {
        return Html5Message("clearframe", this)
    }
}
