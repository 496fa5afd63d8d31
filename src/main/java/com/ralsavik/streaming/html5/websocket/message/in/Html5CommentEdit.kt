/*
 * Holds the user id of an incoming comment edit, read from JSON key "userId"; equality and hash
 * use that id alone.
 */
package com.ralsavik.streaming.html5.websocket.message.`in`

import com.google.gson.annotations.SerializedName

/**
 * コメントの編集情報
 */
class Html5CommentEdit {
    @SerializedName("userId")
    lateinit var userId: String
        /**
         * Left unset if the payload lacks "userId", after which equals, hashCode and toString
         * throw on access.
         */
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Html5CommentEdit) return false

        if (userId != other.userId) return false

        return true
    }

    override fun hashCode(): Int {
        return userId.hashCode()
    }

    override fun toString(): String {
        return "Html5CommentEdit(userId=$userId)"
    }
}
