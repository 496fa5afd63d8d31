/*
 * Holds the delay time from an incoming message, read from JSON key "time", and compares by that
 * value.
 */
package com.ralsavik.streaming.html5.websocket.message.`in`

import com.google.gson.annotations.SerializedName

class Html5Delay {
    /**
     * ディレイ時間
     */
    @SerializedName("time")
    var time = 0
        /**
         * Only Gson writes it; it stays 0 when "time" is absent.
         */
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Html5Delay) return false

        if (time != other.time) return false

        return true
    }

    override fun hashCode(): Int {
        return time
    }

    override fun toString(): String {
        return "Html5Delay(time=$time)"
    }
}
