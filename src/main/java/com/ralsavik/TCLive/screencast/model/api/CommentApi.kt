/*
 * Builds command requests for fetching mentions and posting comments and wraps them in lazy Rx
 * sources. Nothing is sent until the Single or Completable is subscribed. Each subscription
 * creates a new HTTPConnect for the prepared HttpPost, and its callback finishes the emitter.
 * Fetched text is split into status fragments, then filtered and parsed into ScreenCastCommentItem
 * objects before it reaches the subscriber. Connection errors become a generic exception.
 */
package com.ralsavik.TCLive.screencast.model.api

import com.ralsavik.TCLive.Model.AccountManager
import com.ralsavik.Utility.HTTPConnect
import com.ralsavik.Utility.Stdlib
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import org.apache.http.HttpResponse
import org.apache.http.client.methods.HttpPost
import org.apache.http.protocol.HttpContext
import java.util.Locale

internal object CommentApi {

    /**
     * Takes the text before the first closing tag. A fragment with no closing tag, such as the
     * leading text before the first "<status>", yields an empty string that the next filter drops.
     */
    private var statusExtractor = Function<String, String> {
        if (it.indexOf("</status>") > 0) {
            val statuses = it.split("</status>")
            if (statuses.isNotEmpty()) {
                return@Function statuses[0]
            }
        }
        ""
    }

    private var nonEmptyFilter = Predicate<String> {
        it.isNotEmpty()
    }

    private var statusValidFilter = Predicate<String> {
        ScreenCastCommentItem.Factory.isValid(it)
    }

    private var statusParser = Function<String, ScreenCastCommentItem> {
        ScreenCastCommentItem.Factory.parse(it)
    }

    /**
     * Runs the chain synchronously with blockingGet on the caller's thread. Example:
     * "a<status>x</status>b<status>y</status>" splits into "a", "x</status>b" and "y</status>",
     * which extract to "", "x" and "y". The empty one is dropped, and x and y are kept only if
     * Factory.isValid accepts them.
     */
    private fun parseStatuses(value: String): List<ScreenCastCommentItem> {
        return Observable.fromIterable(value.split("<status>"))
            .map(statusExtractor)
            .filter(nonEmptyFilter)
            .filter(statusValidFilter)
            .map(statusParser)
            .toList()
            .blockingGet()
    }

    fun fetchMentions(user: AccountManager, last_id: Long): Single<List<ScreenCastCommentItem>> {
        val path = "mentions"
        val value = last_id.toString()
        // The page size is fixed at 20, and last_id is passed as the command value.
        val query = String.format(Locale.US, "count=%d&hiddenid=1&all=0", 20)
        val request = Stdlib.createCommandURLRequest(user.username, user.userId, path, value, query, user.getSession())

        return Single.create(CommentFetchEmitter(request))
    }

    fun postComment(user: AccountManager, message: String, statusId: String): Completable {
        val path = "postcomment"
        val query = "url=1&statusid=$statusId"
        val request = Stdlib.createCommandURLRequest(user.username, user.userId, path, message, query, user.getSession())

        return Completable.create(CommentPostEmitter(request))
    }

    private class CommentPostEmitter constructor(internal val post: HttpPost) : CompletableOnSubscribe {

        internal class CommentPostCallback constructor(internal val emitter: CompletableEmitter) : HTTPConnect.Callback {
            override fun connectionDidFinish(connect: HTTPConnect) {
                // Any connection error maps to one generic exception, and the response body is not
                // inspected.
                if (connect.isError) {
                    emitter.onError(Exception("failed to post comment"))
                } else {
                    emitter.onComplete()
                }
            }

            override fun connectionWillRedirect(localContext: HttpContext?, response: HttpResponse?) {
            }
        }

        override fun subscribe(emitter: CompletableEmitter) {
            val connect = HTTPConnect()
            connect.connect(post, CommentPostCallback(emitter))
        }
    }

    private class CommentFetchEmitter constructor(internal val post: HttpPost) : SingleOnSubscribe<List<ScreenCastCommentItem>> {

        internal class CommentFetchCallback constructor(internal val emitter: SingleEmitter<List<ScreenCastCommentItem>>) : HTTPConnect.Callback {
            override fun connectionDidFinish(connect: HTTPConnect) {
                if (connect.isError) {
                    emitter.onError(Exception("failed to fetch  comments"))
                } else {
                    // Exceptions thrown while reading or parsing the result are caught here, so
                    // they reach the subscriber as errors instead of escaping the callback.
                    try {
                        val result = connect.result
                        emitter.onSuccess(CommentApi.parseStatuses(result))
                    } catch (e: Exception) {
                        emitter.onError(e)
                    }
                }
            }

            override fun connectionWillRedirect(localContext: HttpContext?, response: HttpResponse?) {
            }
        }

        override fun subscribe(emitter: SingleEmitter<List<ScreenCastCommentItem>>) {
            val connect = HTTPConnect()
            connect.connect(post, CommentFetchCallback(emitter))
        }
    }
}
