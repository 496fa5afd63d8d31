/*
 * Builds an outgoing "mute" message with a null payload.
 */
package com.ralsavik.streaming.html5.websocket.message.out

import com.ralsavik.streaming.html5.websocket.message.Html5Message

class Html5Mute {
    fun toMessage(): Html5Message<Html5Mute> {
        return Html5Message("mute", null)
    }
}
