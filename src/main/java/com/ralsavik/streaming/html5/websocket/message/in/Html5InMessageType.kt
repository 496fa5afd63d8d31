/*
 * Maps each incoming "type" string to an enum constant whose typeToken describes Html5Message
 * parameterized with the matching payload class. fromType finds the constant for a received type
 * string, and the message adapter passes that token to Gson so the generic payload is filled with
 * the right concrete class.
 */
package com.ralsavik.streaming.html5.websocket.message.`in`

import com.google.gson.reflect.TypeToken
import com.ralsavik.streaming.html5.websocket.message.Html5Message

/**
 * type is the exact string compared against the JSON "type" field, so matching is case-sensitive.
 */
enum class Html5InMessageType(
        val type: String
) {
    Connect("connected") {
        override fun typeToken(): TypeToken<*> {
            // getParameterized yields the type Html5Message<Html5Connect>, which tells Gson what
            // class to build for the payload; a plain class token would not carry that.
            return TypeToken.getParameterized(Html5Message::class.java, Html5Connect::class.java)
        }
    },

    ViewerCount("viewer") {
        override fun typeToken(): TypeToken<*> {
            return TypeToken.getParameterized(Html5Message::class.java, Html5ViewerCount::class.java)
        }
    },

    /**
     * "subtitle" is also the type that Html5ChangeTelop sends out. This table covers only incoming
     * messages.
     */
    NewTelop("subtitle") {
        override fun typeToken(): TypeToken<*> {
            return TypeToken.getParameterized(Html5Message::class.java, Html5NewTelop::class.java)
        }
    },

    CommentCount("comment") {
        override fun typeToken(): TypeToken<*> {
            return TypeToken.getParameterized(Html5Message::class.java, Html5CommentCount::class.java)
        }
    },

    NewItem("item") {
        override fun typeToken(): TypeToken<*> {
            return TypeToken.getParameterized(Html5Message::class.java, Html5NewItem::class.java)
        }
    },

    CommentEdit("edit") {
        override fun typeToken(): TypeToken<*> {
            return TypeToken.getParameterized(Html5Message::class.java, Html5CommentEdit::class.java)
        }
    },

    AdminMessage("message") {
        override fun typeToken(): TypeToken<*> {
            return TypeToken.getParameterized(Html5Message::class.java, Html5AdminMessage::class.java)
        }
    },

    ContinueCount("continue") {
        override fun typeToken(): TypeToken<*> {
            return TypeToken.getParameterized(Html5Message::class.java, Html5ContinueCount::class.java)
        }
    },

    Timeup("timeup") {
        override fun typeToken(): TypeToken<*> {
            return TypeToken.getParameterized(Html5Message::class.java, Html5Timeup::class.java)
        }
    },

    Delay("delay") {
        override fun typeToken(): TypeToken<*> {
            return TypeToken.getParameterized(Html5Message::class.java, Html5Delay::class.java)
        }
    };

    companion object {
        /**
         * Scans every constant in declaration order. For example, "viewer" returns ViewerCount,
         * while an unknown or differently cased string returns null.
         */
        fun fromType(type: String): Html5InMessageType? {
            return values().find { it.type == type }
        }
    }

    /**
     * Every constant overrides this, so a new constant must supply its own payload token.
     */
    abstract fun typeToken(): TypeToken<*>
}
