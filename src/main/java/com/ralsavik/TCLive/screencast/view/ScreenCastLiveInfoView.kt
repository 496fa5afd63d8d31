/*
 * Runs a floating overlay window for a live screen cast that shows elapsed time, viewer counts and
 * the newest announcement, and forwards button presses to a ScreenCastListener. Callers add and
 * remove the window through the WindowManager with addToWindow and removeFromWindow. While the
 * view is attached, a BehaviorSubject of Status drives the expanded, collapsed and
 * announcement-list layouts; its subscription is made on attach and disposed on detach. Each
 * announcement goes both into the single-slot announcementContainer and into the announcementList,
 * and newCircle is shown when it arrives while the viewer area is hidden. A drag on dragDetectView
 * slides the window vertically.
 */
package com.ralsavik.TCLive.screencast.view

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.network.api.CommonUtils
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.ralsavik.TCLive.R
import com.ralsavik.TCLive.screencast.model.api.ScreenCastCommentItem
import com.ralsavik.TCLive.support.DisplayHelper
import com.ralsavik.TCLive.support.isAttached
import com.ralsavik.TCLive.support.isDetached
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import java.text.NumberFormat

/**
 * micMuted only sets the mic button's starting state, and listener receives every user action;
 * there is no inflation-from-XML constructor, hence the lint suppression.
 */
@SuppressLint("ViewConstructor")
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class ScreenCastLiveInfoView(
    context: Context,
    micMuted: Boolean,
    private val listener: ScreenCastListener
) : FrameLayout(context) {

    /**
     * Each value maps to one layout routine in the subscription set up in onAttachedToWindow;
     * Expand is the initial value.
     */
    enum class Status {
        Expand,
        Collapse,
        OpenAnnouncementList
    }

    interface ScreenCastListener {
        fun endLive()

        fun setMicMuted(muted: Boolean)

        fun onSettingsClicked()

        fun onCommentFormClicked()
    }

    companion object LayoutParamsFactory {

        /**
         * Full width, content height, pinned top-right 16dp below the top, and not focusable so
         * key input stays with the app underneath; the window type depends on API level because
         * TYPE_APPLICATION_OVERLAY replaces TYPE_SYSTEM_ALERT from O onward. Later, expand and
         * collapse switch the width and dragging changes y.
         */
        private fun buildLayoutParams(context: Context): WindowManager.LayoutParams {
            val params = WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                else WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT
            )
            params.gravity = Gravity.TOP or Gravity.RIGHT
            params.y = CommonUtils.dpToPx(context, 16)
            return params
        }
    }


    @BindView(R.id.elapsed_time) lateinit var elapsedTimeText: TextView
    @BindView(R.id.total_viewer_count) lateinit var totalViewerCountText: TextView
    @BindView(R.id.current_viewer_count) lateinit var currentViewerCountText: TextView
    @BindView(R.id.view_toggle) lateinit var toggleIcon: View
    @BindView(R.id.mic_toggle) lateinit var muteButton: View
    @BindView(R.id.operation_container) lateinit var operationContainer: View
    @BindView(R.id.new_circle) lateinit var newCircle: View
    @BindView(R.id.viewer_container) lateinit var viewerContainer: View
    @BindView(R.id.divider_container) lateinit var dividerContainer: View
    @BindView(R.id.drag_detect_view) lateinit var dragDetectView: View
    @BindView(R.id.announcement_container) lateinit var announcementContainer: FrameLayout
    @BindView(R.id.announcement_list_container) lateinit var announcementListContainer: FrameLayout
    /**
     * Assigned only in onAttachedToWindow, which Android calls before onDetachedFromWindow reads
     * it.
     */
    private lateinit var statusDisposable: Disposable

    /**
     * Created on first use, which happens in reset during init; its close button returns the
     * layout to Expand.
     */
    private val announcementList: ScreenCastAnnouncementList by lazy {
        ScreenCastAnnouncementList(context, object : ScreenCastAnnouncementList.Listener {
            override fun onCloseClicked() {
                statusSubject.onNext(Status.Expand)
            }

            override fun onCommentFormClicked() {
                listener.onCommentFormClicked()
            }
        })
    }

    private val itemView: ScreenCastItem by lazy {
        ScreenCastItem(context)
    }

    private val commentView: ScreenCastComment by lazy {
        ScreenCastComment(context)
    }

    private val noticeView: ScreenCastNotice by lazy {
        ScreenCastNotice(context)
    }

    /**
     * The views handed to DragTouchListener with the drag callback; listOfNotNull drops any id the
     * inflated layout lacks, and the lazy read happens after inflation in init.
     */
    private val clickableViews: List<View> by lazy {
        listOfNotNull(
            findViewById<View>(R.id.toggle_container),
            findViewById<View>(R.id.mic_toggle),
            findViewById<View>(R.id.end_live),
            findViewById<View>(R.id.announcement_container),
            findViewById<View>(R.id.settings_toggle))
    }

    /**
     * A BehaviorSubject replays its latest value to every new subscriber, so re-attaching restores
     * the last layout instead of falling back to Expand.
     */
    private val statusSubject = BehaviorSubject.createDefault<Status>(Status.Expand)

    /**
     * True only after collapse, the one routine that sets viewerContainer to GONE.
     */
    val isViewerHidden: Boolean
        get() = viewerContainer.visibility != View.VISIBLE

    init {
        View.inflate(context, R.layout.screen_cast_live_info_view, this)
        ButterKnife.bind(this)

        // Selected means the mic is on, so it starts unselected when muted.
        muteButton.isSelected = !micMuted

        // Only the vertical delta is applied, truncated to whole pixels: y=48 and dy=10.6 give
        // y=58. The cast requires the window params set by addToWindow, so the drag works only
        // while the view is in the window.
        val dragDetector = DragTouchListener(clickableViews, moveListener = { _, dy ->
            val params = this.layoutParams as WindowManager.LayoutParams
            params.y += dy.toInt()
            DisplayHelper.getWindowManager(context).updateViewLayout(this, params)
        })
        dragDetectView.setOnTouchListener(dragDetector)

        // Puts the texts in their zero state before any data arrives.
        reset()
    }

    /**
     * The isAttached guard makes repeated calls harmless.
     */
    fun removeFromWindow() {
        if (this.isAttached()) {
            DisplayHelper.getWindowManager(context).removeView(this)
        }
    }

    /**
     * Clears time, counts, the announcement history and the visible announcement, and restores the
     * white time color that showNotice may have turned red.
     */
    fun reset() {
        setElapsedTime(0)
        setViewerCounts(0, 0)
        announcementList.clear()
        elapsedTimeText.setTextColor(Color.WHITE)
        announcementContainer.removeAllViews()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Fires at once with the current status, so the layout is reapplied on every attach;
        // expand and collapse need the WindowManager params, which exist by then.
        statusDisposable = statusSubject.subscribe { status ->
            when (status) {
                Status.Expand -> expand()
                Status.Collapse -> collapse()
                Status.OpenAnnouncementList -> showAnnouncementList()
            }
        }
    }

    /**
     * Selected means the mic is on, so the listener gets the inverse: selecting the button sends
     * muted=false.
     */
    @OnClick(R.id.mic_toggle)
    fun toggleMic(view: View) {
        view.isSelected = !view.isSelected
        listener.setMicMuted(!view.isSelected)
    }

    /**
     * The next state is chosen from viewer visibility, not from the icon: from Collapse it goes to
     * Expand, while from Expand or OpenAnnouncementList it goes to Collapse.
     */
    @OnClick(R.id.toggle_container)
    fun toggle() {
        toggleIcon.isSelected = !toggleIcon.isSelected

        if (isViewerHidden) {
            statusSubject.onNext(Status.Expand)
        } else {
            statusSubject.onNext(Status.Collapse)
        }
    }

    @OnClick(R.id.announcement_container)
    fun onContainerClicked() {
        statusSubject.onNext(Status.OpenAnnouncementList)
    }

    @OnClick(R.id.end_live)
    fun onEndClicked() {
        listener.endLive()
    }

    @OnClick(R.id.settings_toggle)
    fun onSettingsClicked() {
        listener.onSettingsClicked()
    }

    /**
     * Disposing stops status events from resizing a window that has already been removed.
     */
    override fun onDetachedFromWindow() {
        if (!statusDisposable.isDisposed) {
            statusDisposable.dispose()
        }

        super.onDetachedFromWindow()
    }

    /**
     * Everything except the toggle is hidden, the drag area is re-anchored to the toggle's right
     * edge, and the window shrinks to wrap content. ALIGN_RIGHT replaces the anchor that expand
     * set.
     */
    private fun collapse() {
        announcementListContainer.removeAllViews()
        announcementListContainer.visibility = View.GONE

        announcementContainer.visibility = View.GONE
        viewerContainer.visibility = View.GONE
        dividerContainer.visibility = View.GONE
        operationContainer.visibility = View.GONE

        val params = dragDetectView.layoutParams as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.toggle_container)
        dragDetectView.layoutParams = params

        val windowParams = layoutParams as WindowManager.LayoutParams
        windowParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        DisplayHelper.getWindowManager(context).updateViewLayout(this, windowParams)
    }

    /**
     * Unlike collapse, the list container becomes INVISIBLE, keeping its space. newCircle is
     * cleared because new content is now on screen, and the window widens back to full width.
     */
    private fun expand() {
        announcementListContainer.removeAllViews()
        announcementListContainer.visibility = View.INVISIBLE

        announcementContainer.visibility = View.VISIBLE
        viewerContainer.visibility = View.VISIBLE
        dividerContainer.visibility = View.VISIBLE
        operationContainer.visibility = View.VISIBLE
        newCircle.visibility = View.GONE

        val params = dragDetectView.layoutParams as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.operation_container)
        dragDetectView.layoutParams = params

        val windowParams = layoutParams as WindowManager.LayoutParams
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        DisplayHelper.getWindowManager(context).updateViewLayout(this, windowParams)
    }

    /**
     * The list is added only once; adding a view that already has a parent would throw. The
     * single-slot container turns INVISIBLE so the layout keeps its space while the list is open.
     */
    private fun showAnnouncementList() {
        if (announcementList.parent == null) {
            announcementListContainer.addView(announcementList)
        }
        announcementListContainer.visibility = View.VISIBLE

        announcementContainer.visibility = View.INVISIBLE
        viewerContainer.visibility = View.VISIBLE
        dividerContainer.visibility = View.VISIBLE
        operationContainer.visibility = View.VISIBLE
    }

    /**
     * The isDetached guard means the params are built only on a real first add.
     */
    fun addToWindow() {
        if (this.isDetached()) {
            DisplayHelper.getWindowManager(context)
                .addView(this, buildLayoutParams(context))
        }
    }

    /**
     * An empty list changes nothing; only the last comment fills the slot, while the list receives
     * all of them.
     */
    fun addComments(comments: List<ScreenCastCommentItem>) {
        if (comments.isEmpty()) {
            return
        }

        commentView.bind(comments.last())
        setAnnouncementView(commentView)
        announcementList.addComments(comments)

        if (isViewerHidden) {
            newCircle.visibility = View.VISIBLE
        }
    }

    fun showAdminNotice(message: String) {
        val title = context.getString(R.string.screen_cast_admin_message_title)
        val data = ScreenCastNotice.Notice(title, message)
        announcementList.addNotice(data)
        noticeView.bind(data)
        setAnnouncementView(noticeView)

        if (isViewerHidden) {
            newCircle.visibility = View.VISIBLE
        }
    }

    /**
     * Picasso fetch only warms the image cache, and the item is shown only after it loads.
     */
    fun showItemWithThumbnail(imageUrl: String, message: String) {
        Picasso.get().load(imageUrl).fetch(object : Callback {
            override fun onSuccess() {
                // A load that completes after removal is dropped so it does not touch a detached
                // view.
                if (this@ScreenCastLiveInfoView.isDetached()) {
                    return
                }

                val data = ScreenCastItem.Item(imageUrl, message)
                itemView.bind(data)
                announcementList.addItem(data)
                setAnnouncementView(itemView)

                if (isViewerHidden) {
                    newCircle.visibility = View.VISIBLE
                }
            }

            // On failure the item is silently discarded and never appears.
            override fun onError(e: Exception?) {
            }
        })
    }

    fun showExtendedNotice() {
        // Undoes the red color set by showNotice.
        elapsedTimeText.setTextColor(Color.WHITE)

        val title = context.getString(R.string.screen_cast_extended_title)
        val message = context.getString(R.string.screen_cast_extended_message)
        val data = ScreenCastNotice.Notice(title, message)
        announcementList.addNotice(data)
        noticeView.bind(data)

        setAnnouncementView(noticeView)

        if (isViewerHidden) {
            newCircle.visibility = View.VISIBLE
        }
    }

    /**
     * Turns the time red and posts an end notice built from the four counts.
     */
    fun showNotice(remainingSeconds: Int, elapsedSeconds: Int, currentViewers: Int, totalViewers: Int) {
        elapsedTimeText.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.settings_red
            )
        )

        val data = ScreenCastNotice.Notice.NoticeFactory.createEndNotice(context, remainingSeconds, elapsedSeconds, currentViewers, totalViewers)
        announcementList.addNotice(data)
        noticeView.bind(data)

        setAnnouncementView(noticeView)

        if (isViewerHidden) {
            newCircle.visibility = View.VISIBLE
        }
    }

    /**
     * For example, 3725 seconds gives 1 h, 2 min, 5 s and shows "01:02:05"; 125 seconds has no
     * hours and shows "02:05".
     */
    fun setElapsedTime(seconds: Int) {
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        val remainedSeconds = seconds % 60
        elapsedTimeText.text = if (hours > 0) {
            String.format("%02d:%02d:%02d", hours, minutes, remainedSeconds)
        } else {
            String.format("%02d:%02d", minutes, remainedSeconds)
        }
    }

    /**
     * The default-locale NumberFormat adds grouping, so 12345 becomes "12,345" in English. The
     * result fills the placeholder in each localized format string.
     */
    fun setViewerCounts(current: Int, total: Int) {
        val formatter = NumberFormat.getInstance()

        var format = context.getString(R.string.screen_cast_current_viewer_format)
        currentViewerCountText.text = String.format(format, formatter.format(current))

        format = context.getString(R.string.screen_cast_total_viewer_format)
        totalViewerCountText.text = String.format(format, formatter.format(total))
    }

    /**
     * Only one announcement shows at a time; the same reused child views are removed before the
     * new one is added, centered vertically.
     */
    private fun setAnnouncementView(view: View) {
        announcementContainer.removeAllViews()
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER_VERTICAL
        announcementContainer.addView(view, params)
    }

}
