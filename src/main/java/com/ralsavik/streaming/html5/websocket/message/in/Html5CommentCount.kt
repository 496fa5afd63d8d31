/*
 * Holds the comment count of an incoming message, read by Gson from the JSON key "last", and
 * compares by that number.
 */
package com.ralsavik.streaming.html5.websocket.message.`in`

import com.google.gson.annotations.SerializedName

/**
 * コメント数
 */
class Html5CommentCount {
    /**
     * コメント数
     */
    @SerializedName("last")
    var count = 0
        /**
         * Only Gson's reflection writes the field; a payload with no "last" keeps the default 0.
         */
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Html5CommentCount) return false

        if (count != other.count) return false

        return true
    }

    override fun hashCode(): Int {
        return count
    }

    override fun toString(): String {
        return "Html5CommentCount(count=$count)"
    }
}
