/*
 * Runs a screen-cast broadcast. startScreenCast asks Html5StreamServerProvider for a WebSocket URI
 * on an IO thread, builds a ScreenCastStreamer from it with an encoder over the MediaProjection
 * and a session cookie jar, and starts the streamer on the main thread. Streamer callbacks arrive
 * off the main thread. Error responses go straight to handleError, while events and elapsed time
 * are posted through mainHandler to handleEvent and the view. The fields streamer, telop,
 * sessionId and lastCommentId are shared between those callbacks and the public methods. The view
 * is held weakly, so each view call is skipped once it is gone.
 */
package com.ralsavik.TCLive.screencast.presenter

import timber.log.Timber
import android.annotation.TargetApi
import android.content.Context
import android.media.projection.MediaProjection
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper

import com.ralsavik.TCLive.BaseApplication
import com.ralsavik.TCLive.Model.AccountManager
import com.ralsavik.TCLive.R
import com.ralsavik.TCLive.contract.screencast.ScreenCastContract
import com.ralsavik.TCLive.screencast.ui.ScreenCastView
import com.ralsavik.TCLive.screencast.model.api.Category
import com.ralsavik.TCLive.screencast.model.api.CommentApi
import com.ralsavik.TCLive.screencast.model.api.CommentResponse
import com.ralsavik.TCLive.screencast.model.api.ConnectedResponse
import com.ralsavik.TCLive.screencast.model.api.ContinueResponse
import com.ralsavik.TCLive.screencast.model.api.HashTag
import com.ralsavik.TCLive.screencast.model.api.ItemResponse
import com.ralsavik.TCLive.screencast.model.api.MessageResponse
import com.ralsavik.TCLive.screencast.model.api.Poll
import com.ralsavik.TCLive.screencast.model.api.ScreenCastCommentItem
import com.ralsavik.TCLive.screencast.model.api.ScreenCastErrorResponse
import com.ralsavik.TCLive.screencast.model.api.ScreenCastEventResponse
import com.ralsavik.TCLive.screencast.model.api.ScreenCastResponse
import com.ralsavik.TCLive.screencast.model.api.ScreenCastStreamer
import com.ralsavik.TCLive.screencast.model.api.Telop
import com.ralsavik.TCLive.screencast.model.api.TimeupResponse
import com.ralsavik.TCLive.screencast.model.api.ViewerResponse
import com.ralsavik.TCLive.screencast.model.domain.VideoSettings
import com.ralsavik.TCLive.screencast.model.encoder.ScreenCastEncoder
import com.ralsavik.TCLive.screencast.view.ScreenCastParameter
import com.ralsavik.TCLive.support.DisplayHelper
import com.ralsavik.TCLive.support.HtmlHelper
import com.ralsavik.TCLive.support.MessageSender
import com.ralsavik.TCLive.support.ShareMessage
import com.ralsavik.TCLive.support.getRealMetrics2
import com.ralsavik.streaming.html5.api.Html5StreamServerProvider
import com.ralsavik.streaming.html5.api.StreamType
import com.ralsavik.streaming.html5.websocket.message.Html5ErrorCode

import app.di.settings.AppModule
import app.settings.store.SettingsPreferences

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference

import kotlin.math.max

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class ScreenCastPresenter(private val context: Context, private val viewRef: WeakReference<ScreenCastView>) : ScreenCastContract {
    /**
     * Assigned only in the success callback of startScreenCast, so the send, mute and poll methods
     * do nothing before a broadcast starts.
     */
    private var streamer: ScreenCastStreamer? = null

    private var telop: String? = null

    private var sessionId: String? = null

    /**
     * Highest comment id handled so far. It starts at 0, is passed to fetchMentions and filters
     * out comments already shown.
     */
    private var lastCommentId: Long = 0

    /**
     * Callbacks from the streamer are moved onto the main thread through this handler before
     * touching the view.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The settings objects are built once at construction, but the returned function reads
     * screencastQuality on every call, so each new streamer uses the quality stored at that
     * moment.
     */
    private val qualityProvider: () -> VideoSettings = run {
        val appContext = context.applicationContext as BaseApplication
        val preferences = AppModule(appContext).provideSharedPreferences(context)

        SettingsPreferences(context, preferences, appContext).let {
            fun(): VideoSettings = VideoSettings.fromIndex(it.screencastQuality)
        }
    }

    /**
     * The session is looked up again on each call rather than cached.
     */
    private fun userData(): AccountManager = (context.applicationContext as BaseApplication).userSession

    private fun showItem(responseData: ItemResponse) {
        viewRef.get()?.showItem(responseData.showImage ?: responseData.image, "@" + responseData.userScreenName + ": [" + responseData.itemName + "] " + responseData.message)
        showNotification(responseData.userScreenName, responseData.userName, responseData.itemName + " " + responseData.message)
    }

    private fun handleError(error: ScreenCastErrorResponse) {
        // Codes that Html5ErrorCode does not recognise are ignored.
        val code = Html5ErrorCode.of(error.code) ?: return
        // AuthorizationRequired and Timeup both yield a null message. Every error that reaches
        // here still goes through showError, which stops the streamer.
        val errorMessage = when (code) {
            Html5ErrorCode.AuthorizationRequired -> {
                // This runs on the socket's thread; the view (a toast among others) needs the main one.
                mainHandler.post { viewRef.get()?.stopBroadcast() }
                null
            }
            Html5ErrorCode.Timeup -> null
            else -> code.errorMessage(context)
        }

        showError(errorMessage)
    }

    /**
     * Runs on the main thread because onMessage posts events. The viewer counts come from the
     * closure in startScreenCast.
     */
    private fun handleEvent(streamer: ScreenCastStreamer, data: ScreenCastEventResponse<*>, currentViewers: Int, totalViewers: Int, telop: String?, categoryId: String?, hashtag: String?) {
        val responseData = data.data

        when (responseData) {
            is ConnectedResponse -> {
                // Each connection resets telop to the launch value. The telop, category and
                // hashtag are sent again on every connect.
                this.telop = telop

                // Assigned before showPostComment below, which dereferences sessionId with !!.
                sessionId = responseData.id.toString()

                telop?.let { streamer.send(Telop(it)) }

                categoryId?.let { streamer.send(Category(it)) }

                hashtag?.let { streamer.send(HashTag(it)) }

                viewRef.get()?.showPostComment(getDefaultMessage(), sessionId!!)
            }
            is ViewerResponse -> viewRef.get()?.setViewerCounts(responseData.current, responseData.total)
            is CommentResponse -> fetchComments()
            is ItemResponse -> showItem(responseData)
            is ContinueResponse -> viewRef.get()?.showExtendedNotice()
            is TimeupResponse -> viewRef.get()?.showEndNotice(responseData.time, streamer.elapsedTime, currentViewers, totalViewers)
            is MessageResponse -> viewRef.get()?.showMessage(responseData.text)
        }
    }

    /**
     * Account type 1 gets an empty default message, and any other type gets the stored message
     * from the account.
     */
    private fun getDefaultMessage(): String {
        if (userData().accountType == 1) {
            return ""
        } else {
            return userData().loadMoiMessage()
        }
    }

    /**
     * The message is parsed as HTML, and only its plain text reaches the notification.
     */
    private fun showNotification(screenName: String, userName: String, message: String) {
        (context.applicationContext as BaseApplication).showNotification(screenName, userName, HtmlHelper.parseHtml(message).toString())
    }

    /**
     * サーバーからコメントを受け取り、まだ表示されていないものがあれば表示する。
     */
    private fun fetchComments() {
        // Empty results are dropped before the main-thread hop. The id filter then runs on the
        // main thread against the current lastCommentId, and the second empty check keeps
        // comments.last() from running on an empty list.
        CommentApi.fetchMentions(userData(), lastCommentId).subscribeOn(Schedulers.io())
            .filter(NonEmptyListPredicate)
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.filter { it.commentId > lastCommentId } }
            .filter(NonEmptyCommentsPredicate)
            .subscribe({ comments ->
                comments.asIterable().filter { it.screenName.isNotEmpty() }.forEach {
                    // Only comments with a non-empty screen name raise a notification, but every
                    // filtered comment is passed to setItems.
                    showNotification(it.screenName, it.name, it.message)
                }

                viewRef.get()?.setItems(comments)

                // The last item's id is used as the newest, and max keeps the marker from moving
                // backwards. For example, if the last id is 120 and lastCommentId is already
                // 150, the marker stays at 150.
                lastCommentId = max(comments.last().commentId, lastCommentId)
            }, CommentFetchErrorLogger)
    }

    /**
     * The telop is stored even when no streamer exists yet, and it is sent only once a streamer is
     * set.
     */
    fun setTelop(telop: String?){
        this.telop = telop
        // A null telop is sent as an empty one.
        streamer?.send(Telop(telop ?: ""))
    }

    /**
     * Returns early only when a streamer exists and reports not running. With no streamer it still
     * posts onBroadcastEnded. The post is needed because onClosed, onFailure and handleError call
     * this from the streamer's thread.
     */
    override fun showError(message: String?) {
        if (streamer?.isRunning == false) {
            return
        }
        streamer?.stopStreaming()
        mainHandler.post {
            viewRef.get()?.onBroadcastEnded(message)
        }
    }

    fun sendPoll(text: String) {
        streamer?.send(Poll(text))
    }

    /**
     * Stops the streamer but leaves the field set, then asks the view to close the service.
     */
    fun stopScreenCast() {
        streamer?.stopStreaming()
        viewRef.get()?.closeService()
    }

    /**
     * The starting view's cancel: any streamer is stopped and the view closes, which ends the
     * service.
     */
    fun cancelStart() {
        stopScreenCast()
    }

    fun getSessionId(): String? = sessionId

    fun getTelop(): String? = telop

    fun muteMic() {
        streamer?.mute()
    }

    /**
     * Sending runs on IO. Success is ignored through NoOpAction, and failure shows a toast on the
     * main thread and logs the error.
     */
    fun postComment(message: ShareMessage, shouldUseTts: Boolean) {
        MessageSender(userData(), message).send(shouldUseTts)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NoOpAction, {
                viewRef.get()?.let {
                    it.showToast(context.getString(R.string.twitcasting_error_unable_to_post))
                }

                Timber.e(it, "failed to post comment")
            })
    }

    object NoOpAction : Action {
        override fun run() = Unit
    }

    object CommentFetchErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) = Timber.e(t, "failed to fetch comments")
    }

    /**
     * Wraps a Kotlin function as an RxJava Function so it can be passed to map in startScreenCast.
     */
    internal class UriToStreamerMapper(val fn: (Uri) -> ScreenCastStreamer): Function<Uri, ScreenCastStreamer> {
        override fun apply(t: Uri): ScreenCastStreamer = fn.invoke(t)
    }

    /**
     * Applied before observeOn in fetchComments, to the raw fetched list.
     */
    object NonEmptyListPredicate: Predicate<List<ScreenCastCommentItem>> {
        override fun test(t: List<ScreenCastCommentItem>): Boolean = t.isNotEmpty()
    }

    /**
     * Applied after the id filter, so comments.last() in the subscriber always has an element.
     */
    object NonEmptyCommentsPredicate: Predicate<List<ScreenCastCommentItem>> {
        override fun test(t: List<ScreenCastCommentItem>): Boolean = t.isNotEmpty()
    }

    fun startScreenCast(mediaProjection: MediaProjection, parameter: ScreenCastParameter) {
        // Each invocation reads the session cookies at that moment. The jar returns that same list
        // for every URL.
        val cookieJarBuilder = {
            val cookies = userData().buildCookies()

            object : CookieJar {
                override fun saveFromResponse(url: HttpUrl?, cookies: MutableList<Cookie>?) {
                    // Cookies from responses are not stored.
                }

                override fun loadForRequest(url: HttpUrl?): List<Cookie> = cookies
            }
        }

        // Last known viewer counts, starting at 0. They are updated only by ViewerResponse but
        // passed with every event, so a TimeupResponse reports the latest counts.
        var currentViewers: Int = 0
        var totalViewers: Int = 0
        val onStreamerMessage: (streamer: ScreenCastStreamer, response: ScreenCastEventResponse<*>) -> Unit = { streamer, it ->
            val data = it.data
            if (data is ViewerResponse) {
                currentViewers = data.current
                totalViewers = data.total
            }

            handleEvent(streamer, it, currentViewers, totalViewers, parameter.telop, parameter.categoryId, parameter.hashTag)
        }
        // Error responses are handled on the callback's thread, and event responses are posted to
        // the main thread.
        val streamerListener = object : ScreenCastStreamer.StreamerListener {
            override fun onMessage(streamer: ScreenCastStreamer, response: ScreenCastResponse) {
                when (response) {
                    is ScreenCastErrorResponse -> handleError(response)
                    is ScreenCastEventResponse<*> -> {
                        mainHandler.post {
                            onStreamerMessage.invoke(streamer, response)
                        }
                    }
                }
            }

            override fun onElapsedTime(elapsedTime: Int) {
                mainHandler.post {
                    viewRef.get()?.setElapsedTime(elapsedTime)
                }
            }

            // A normal close ends the broadcast without a message, while a failure ends it with
            // the WebSocket failure string.
            override fun onClosed(streamer: ScreenCastStreamer) {
                showError(null)
            }

            override fun onFailure(streamer: ScreenCastStreamer, t: Throwable) {
                showError(context.getString(R.string.screen_cast_error_websocket_fail))
            }
        }

        // Runs inside map on the IO thread. It reads the real display metrics and the current
        // quality, and applies the mute flag to the encoder before the streamer is built.
        val fn = fun(uri: Uri): ScreenCastStreamer {
            val windowManager = DisplayHelper.getWindowManager(context)
            val metrics = windowManager.getRealMetrics2()
            val videoSettings = qualityProvider.invoke()
            val encoder = ScreenCastEncoder(mediaProjection, metrics, videoSettings).apply {
                this.micMuted = parameter.isMute
            }
            val cookieJar = cookieJarBuilder.invoke()

            return ScreenCastStreamer(uri, cookieJar, context, encoder, streamerListener)
        }

        // The starting view is hidden before the WebSocket URI is requested, and the live-info
        // view is shown only on success.
        viewRef.get()?.hideStartingView()
        // The group id and pass come from the parameter, and both boolean flags are passed as
        // false.
        Html5StreamServerProvider(StreamType.Screen).getWebSocketUri(parameter.groupId, parameter.pass, false, false)
            .subscribeOn(Schedulers.io())
            .map(UriToStreamerMapper(fn))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The field is set only after startStreaming and showLiveInfoView. Until then,
                // callbacks that reach showError see a null streamer.
                it.startStreaming()
                viewRef.get()?.showLiveInfoView()
                streamer = it
            }, {
                // On failure the error is logged, a toast is shown and stopScreenCast closes the
                // service.
                Timber.e(it, "failed to start screen cast")
                viewRef.get()?.showToast(context.getString(R.string.screen_cast_error_websocket_fail))
                stopScreenCast()
            })
    }

    fun unmuteMic() {
        streamer?.unmute()
    }

    /**
     * Unlike setTelop, the category is not stored here and is sent only if a streamer exists.
     */
    fun setCategory(categoryId: String) {
        streamer?.send(Category(categoryId))
    }
}
