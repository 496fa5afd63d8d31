/*
 * Holds the count from an incoming continue message under JSON key "count"; the value can be seen
 * only through equals, hashCode and toString.
 */
package com.ralsavik.streaming.html5.websocket.message.`in`

import com.google.gson.annotations.SerializedName

class Html5ContinueCount {
    @SerializedName("count")
    private var count: Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Html5ContinueCount) return false

        if (count != other.count) return false

        return true
    }

    override fun hashCode(): Int {
        return count
    }

    override fun toString(): String {
        return "Html5ContinueCount(count=$count)"
    }
}
