package com.ralsavik.TCLive.support

import com.ralsavik.TCLive.Model.AccountManager
import com.ralsavik.TCLive.screencast.model.api.CommentApi
import io.reactivex.Completable

/**
 * Posts message.message, never the built text. The built text only affects the length check.
 */
class MessageSender(private val userData: AccountManager, private val message: ShareMessage) {

    private fun postMessage(planType: String = ""): Completable {
        return CommentApi.postComment(userData, message.message, planType)
    }

    fun send(server: Boolean): Completable {
        // The server flag picks both the length rule and the plan type, so the two always agree.
        if (!message.fitsLimit(server)) {
            // The error is returned inside the Completable rather than thrown, so the subscriber
            // receives it.
            return Completable.error(Exception("invalid message"))
        }
        return postMessage(if (server) "_server_" else "")
    }
}
