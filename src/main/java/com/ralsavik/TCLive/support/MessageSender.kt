package com.ralsavik.TCLive.support

import com.ralsavik.TCLive.Model.AccountManager
import com.ralsavik.TCLive.screencast.model.api.CommentApi
import io.reactivex.Completable

/**
 * Posts message.message, never the built text. The built text only affects the length check.
 */
class MessageSender(private val userData: AccountManager, private val message: ShareMessage) {

    private fun postMessage(statusId: String = ""): Completable {
        return CommentApi.postComment(userData, message.message, statusId)
    }

    fun send(postToSocial: Boolean): Completable {
        // The postToSocial flag picks both the length rule and the status id, so the two always agree.
        if (!message.fitsLimit(postToSocial)) {
            // The error is returned inside the Completable rather than thrown, so the subscriber
            // receives it.
            return Completable.error(Exception("invalid message"))
        }
        return postMessage(if (postToSocial) "_server_" else "")
    }
}
