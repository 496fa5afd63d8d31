/*
 * Row view that shows a titled notice with an HTML-parsed message. Its Notice companion builds the
 * end notice from the remaining time, the viewer counts and the total duration.
 */
package com.ralsavik.TCLive.screencast.view

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.ralsavik.TCLive.R
import com.ralsavik.TCLive.support.HtmlHelper

class ScreenCastNotice(context: Context) : FrameLayout(context) {
    @BindView(R.id.title)
    lateinit var title: TextView

    @BindView(R.id.message)
    lateinit var message: TextView

    init {
        inflate(context, R.layout.screen_cast_notice, this)
        ButterKnife.bind(this)
    }

    fun bind(data: Notice) {
        title.text = data.title
        message.text = HtmlHelper.parseHtml(data.message)
    }

    data class Notice(val title: String, val message: String) {
        companion object NoticeFactory {
            fun createEndNotice(context: Context,
                                remainingSeconds: Int,
                                durationSeconds: Int,
                                viewerCount: Int,
                                maxViewerCount: Int): Notice {
                // Integer division drops leftover seconds, so 119 seconds gives 1 minute.
                val remainingMinutes = remainingSeconds / 60
                // The title format string receives the whole minutes as its only argument.
                val title = String.format(context.getString(R.string.screen_cast_end_notice_title), remainingMinutes)
                val message = StringBuilder().also {
                    it.append(context.getString(R.string.screen_cast_end_notice_message))

                    // The viewer line is appended only when viewerCount is positive, so zero or
                    // negative counts omit it.
                    if (viewerCount > 0) {
                        val viewerCountMessage = String.format(context.getString(R.string.screen_cast_viewer_format), viewerCount, maxViewerCount)
                        it.append(viewerCountMessage)
                    }

                    // For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as
                    // 01:02:05, while 125 seconds gives 02:05 with no hour field.
                    val durationHours = durationSeconds / 3600
                    val durationMinutes = (durationSeconds % 3600) / 60
                    val duration = durationSeconds % 60
                    val durationStr = if (durationHours > 0) {
                        String.format("%02d:%02d:%02d", durationHours, durationMinutes, duration)
                    } else {
                        String.format("%02d:%02d", durationMinutes, duration)
                    }

                    // The duration is appended directly after the preceding text, with no
                    // separator added here.
                    it.append(durationStr)
                }.toString()

                return Notice(title, message)
            }
        }
    }
}
