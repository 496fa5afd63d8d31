/*
 * Runs a screen-cast live session as a foreground service, with overlay views that pass user
 * actions to a ScreenCastPresenter, which reports back through the ScreenCastView callbacks.
 * launch starts it with the media projection result and an initial ScreenCastParameter packed into
 * the intent. The first start command stores that intent and parameter, posts the notification and
 * shows the starting view. Tapping start builds a MediaProjection, starts the presenter and sets
 * the binder's broadcasting flag, and onBroadcastEnded returns to the starting view. Bound clients
 * use ScreenCastBinder to read viewer count and elapsed time, and to change category, poll or
 * telop.
 */
package com.ralsavik.TCLive.screencast.view

import android.annotation.TargetApi
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.view.Gravity
import android.widget.Toast
import androidx.core.app.NotificationCompat
import com.ralsavik.TCLive.R
import com.ralsavik.TCLive.activity.SpashActivity
import com.ralsavik.TCLive.broadcast.ScreenStatusChangedReceiver
import com.ralsavik.TCLive.notification.Channel
import com.ralsavik.TCLive.screencast.model.api.ScreenCastCommentItem
import com.ralsavik.TCLive.screencast.presenter.ScreenCastPresenter
import com.ralsavik.TCLive.screencast.ui.ScreenCastView
import com.ralsavik.TCLive.support.DisplayHelper
import com.ralsavik.TCLive.support.HtmlHelper
import com.ralsavik.TCLive.support.ShareMessage
import java.lang.ref.WeakReference
import io.reactivex.Observable

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class ScreenCastService : Service(), ScreenCastView {
    companion object ServiceStarter {

        private fun buildIntent(context: Context, resultCode: Int, resultData: Intent, initialParameter: ScreenCastParameter): Intent =
                Intent(context, ScreenCastService::class.java)
                        .putExtra(KEY_RESULT_CODE, resultCode)
                        .putExtra(KEY_RESULT_DATA, resultData)
                        .putExtra(KEY_PARAMETER, initialParameter)

        /**
         * A missing extra makes the cast throw, because the result type is non-null.
         */
        private fun readParameter(intent: Intent): ScreenCastParameter =
                intent.getSerializableExtra(KEY_PARAMETER) as ScreenCastParameter

        /**
         * A missing result code reads as 0.
         */
        private fun readResultCode(intent: Intent): Int = intent.getIntExtra(KEY_RESULT_CODE, 0)

        /**
         * Throws if the intent carries no result data.
         */
        private fun readResultData(intent: Intent): Intent = intent.getParcelableExtra<Intent>(KEY_RESULT_DATA)!!

        @JvmStatic
        fun launch(context: Context, resultCode: Int, data: Intent, initialParameter: ScreenCastParameter) {
            val intent = buildIntent(context, resultCode, data, initialParameter)
            // From Android O on, a service started this way must call startForeground soon after,
            // which the first start command does through showForegroundNotification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        private const val NOTIFICATION_ID_LIVE_IN_PROGRESS = 332132
        private const val KEY_RESULT_CODE = "key_result_code"
        private const val KEY_RESULT_DATA = "key_result_data"
        private const val KEY_PARAMETER = "key_parameter"
    }

    /**
     * Built on first use; the presenter holds the service only through a weak reference.
     */
    private val presenter: ScreenCastPresenter by lazy {
        ScreenCastPresenter(baseContext, WeakReference(this))
    }

    /**
     * Turning the screen off stops the cast; the receiver is registered in onCreate and
     * unregistered in onDestroy.
     */
    private val statusReceiver: ScreenStatusChangedReceiver = ScreenStatusChangedReceiver(object : ScreenStatusChangedReceiver.ScreenStatusListener {
        override fun onScreenOff() {
            presenter.stopScreenCast()
        }
    })

    private val startingView: ScreenCastStartingView by lazy {
        ScreenCastStartingView(baseContext, object : ScreenCastStartingView.StartingListener {
            override fun onCancel() {
                presenter.cancelStart()
            }

            override fun onStart() {
                // Reads the result code and data stored by the first start command, so this works
                // only after intentHandler has run.
                val projection = DisplayHelper.getMediaProjectionManager(this@ScreenCastService)
                        .getMediaProjection(readResultCode(intent), readResultData(intent))
                presenter.startScreenCast(projection, parameter)
                // broadcasting marks a live in progress: while it is true, category changes go
                // straight to the presenter; onBroadcastEnded sets it back to false.
                binder.broadcasting = true
                // Keeps the display awake for the whole live; onBroadcastEnded turns it off again.
                liveInfoView.setKeepScreenOn(true)
            }
        })
    }

    private val liveInfoView: ScreenCastLiveInfoView by lazy {
        // The mute state starts from the start intent's parameter, not the current parameter
        // field, and reading it requires the intent to be set already.
        ScreenCastLiveInfoView(baseContext, readParameter(intent).isMute, object : ScreenCastLiveInfoView.ScreenCastListener {
            override fun endLive() {
                presenter.stopScreenCast()
            }

            override fun onSettingsClicked() {
                settingsView.show()
            }

            override fun onCommentFormClicked() {
                // Opens the comment form only when the presenter returns a session id; otherwise
                // the tap does nothing.
                presenter.getSessionId()?.let { postCommentView.show(hashTag = presenter.getTelop(), movieId = it) }
            }

            override fun setMicMuted(value: Boolean) {
                when (value) {
                    true -> presenter.muteMic()
                    false -> presenter.unmuteMic()
                }
                // Keeps the stored parameter in step with the mic, so a later start uses the same
                // mute setting.
                parameter = parameter.copy(isMute = value)
            }
        })
    }

    private val settingsView: ScreenCastSettingsView by lazy {
        ScreenCastSettingsView(baseContext, object : ScreenCastSettingsView.SettingsListener {
            override fun onSend(pollText: String) {
                presenter.sendPoll(pollText)
            }

            override fun onTelop(telop: String) {
                updateTitle(telop)
            }
        })
    }

    private val postCommentView: ScreenCastPostCommentView by lazy {
        ScreenCastPostCommentView(baseContext, object : ScreenCastPostCommentView.PostListener {
            override fun onPostCommentSent(shareMessage: ShareMessage, alert: Boolean) {
                presenter.postComment(shareMessage, alert)
            }
        })
    }

    private val binder: ScreenCastBinder = ScreenCastBinder()

    /**
     * The three fields copy the latest values pushed by setViewerCounts and setElapsedTime, so a
     * bound client can read them without asking the presenter.
     */
    inner class ScreenCastBinder : Binder() {
        var broadcasting = false

        var viewerCount = 0

        var elapsedSeconds = 0

        // Before a live, category and subcategory are saved into the parameter that the next
        // startScreenCast receives. During a live, only the category id goes to the presenter and
        // subcategoryId is dropped.
        fun updateCategory(categoryId: String, subcategoryId: Long?) {
            when (broadcasting) {
                true -> presenter.setCategory(categoryId)
                false -> parameter = parameter.copy(categoryId = categoryId, subcategoryId = subcategoryId)
            }
        }

        fun updatePoll(poll: String) {
            presenter.sendPoll(poll)
        }

        fun updateTelop(telop: String) {
            updateTitle(telop)
        }
    }

    /**
     * Set only by the first start command; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var intent: Intent

    private lateinit var parameter: ScreenCastParameter

    /**
     * Every bind returns the same binder instance.
     */
    override fun onBind(intent: Intent?): ScreenCastBinder = binder

    /**
     * Returns to the pre-live state: live views hidden, starting view shown, broadcasting cleared and
     * keep-screen-on dropped. A null message falls back to the stop message.
     */
    override fun onBroadcastEnded(message: String?) {
        showTopToast(message ?: getString(R.string.screen_cast_stop_live_message))
        settingsView.hide()
        liveInfoView.removeFromWindow()
        postCommentView.dismiss()
        liveInfoView.reset()
        startingView.show()
        binder.broadcasting = false
        liveInfoView.setKeepScreenOn(false)
    }

    /**
     * Used when the presenter needs the user to authorize again: it shows a toast, opens the
     * splash activity and stops the service.
     */
    override fun stopBroadcast() {
        showTopToast(getString(R.string.screen_cast_error_authorization_required))
        val intent = Intent(this, SpashActivity::class.java)
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE).send()
        stopSelf()
    }

    override fun showPostComment(initialMessage: String, movieId: String) {
        postCommentView.show(initialMessage, presenter.getTelop(), movieId)
    }

    override fun showToast(message: String) {
        showTopToast(message)
    }

    override fun showEndNotice(remainingSeconds: Int, elapsedSeconds: Int, currentViewers: Int, totalViewers: Int) {
        liveInfoView.showNotice(remainingSeconds, elapsedSeconds, currentViewers, totalViewers)
    }

    override fun setElapsedTime(seconds: Int) {
        liveInfoView.setElapsedTime(seconds)
        binder.elapsedSeconds = seconds
    }

    override fun showMessage(message: String) {
        liveInfoView.showAdminNotice(message)
    }

    override fun setViewerCounts(current: Int, total: Int) {
        liveInfoView.setViewerCounts(current, total)
        binder.viewerCount = current
    }

    override fun setItems(comments: List<ScreenCastCommentItem>) {
        liveInfoView.addComments(comments)
        if (liveInfoView.isViewerHidden) {
            // While the viewer list is hidden, each comment with a non-empty message is also shown
            // as a top toast. With no scheduler, this runs synchronously on the calling thread.
            Observable.fromIterable(comments).filter { it.message.isNotEmpty() }
                    .forEach { showTopToast(it.toDisplayString()) }
        }
    }

    override fun showItem(imageUrl: String, message: String) {
        liveInfoView.showItemWithThumbnail(imageUrl, message)
        if (liveInfoView.isViewerHidden) {
            // The message is HTML, so it is parsed before being shown as toast text.
            showTopToast(HtmlHelper.parseHtml(message))
        }
    }

    override fun hideStartingView() {
        startingView.hide()
    }

    override fun showLiveInfoView() {
        liveInfoView.addToWindow()
    }

    override fun closeService() {
        startingView.hide()
        // Hides the starting view before stopping, since the overlay would otherwise outlive the
        // service until onDestroy.
        stopSelf()
    }

    override fun showExtendedNotice() {
        liveInfoView.showExtendedNotice()
    }

    override fun onCreate() {
        super.onCreate()
        setTheme(R.style.MyLiveTheme)
        // Registered once per service lifetime and paired with the unregister in onDestroy.
        statusReceiver.register(this)
    }

    override fun onDestroy() {
        // Tears down every overlay. Views never shown are still created here, because the lazy
        // properties are read.
        statusReceiver.unregister(this)
        removeForegroundNotification()
        startingView.hide()
        liveInfoView.removeFromWindow()
        settingsView.hide()
        postCommentView.dismiss()
        super.onDestroy()
    }

    /**
     * START_NOT_STICKY: the system will not recreate the service with a null intent after killing
     * it.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int =
            Service.START_NOT_STICKY.also { _ -> intentHandler(intent) }

    // Only the first start command sets up the service; later ones are ignored.
    private val intentHandler: (Intent) -> Unit = {
        var isInitialized = false

        val handler = { intent: Intent ->
            if (!isInitialized) {
                // Intent and parameter are set before the notification and starting view, because
                // both read them. For example, the notification reads the telop from this intent.
                this.intent = intent
                this.parameter = readParameter(intent)
                showForegroundNotification()
                startingView.show()

                // The flag is set only after setup completes, so each later start command falls
                // through without effect.
                isInitialized = true
            }
        }

        handler
    }()

    private fun removeForegroundNotification() {
        // Passing true also removes the live-in-progress notification.
        stopForeground(true)
    }

    private fun showForegroundNotification() {
        val builder = NotificationCompat.Builder(baseContext, Channel.ScreenCast.id)
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_icon_twitcasting)
                .apply {
                    // The notification text uses the telop from the start intent; later telop
                    // changes do not update it, and a null telop leaves the text empty.
                    val telop = readParameter(intent).telop
                    telop?.let { setContentText(it) }
                }

        startForeground(NOTIFICATION_ID_LIVE_IN_PROGRESS, builder.build())
    }

    private fun showTopToast(message: CharSequence) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).apply {
            // Toasts from this service appear at the top of the screen.
            setGravity(Gravity.TOP, 0, 0)
            show()
        }
    }

    /**
     * Keeps the stored parameter, the settings view and the presenter showing the same title; the
     * settings view and the binder both call this.
     */
    private fun updateTitle(title: String) {
        parameter = parameter.copy(telop = title)
        settingsView.showTelop(title)
        presenter.setTelop(title)
    }
}
