/*
 * Row view for one comment. It inflates its layout, binds the thumbnail, name and message views
 * with ButterKnife, and fills them from a ScreenCastCommentItem.
 */
package com.ralsavik.TCLive.screencast.view

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.ralsavik.TCLive.R
import com.ralsavik.TCLive.screencast.model.api.ScreenCastCommentItem
import com.ralsavik.TCLive.support.loadImageWithCircle

class ScreenCastComment(context: Context) : FrameLayout(context) {
    @BindView(R.id.thumbnail)
    lateinit var thumbnail: ImageView

    @BindView(R.id.screen_name)
    lateinit var screenName: TextView

    @BindView(R.id.message)
    lateinit var message: TextView

    init {
        inflate(context, R.layout.screen_cast_comment, this)
        ButterKnife.bind(this)
    }

    fun bind(comment: ScreenCastCommentItem) {
        // The thumbnail comes from thumbnailUrl via the loadImageWithCircle extension, the shown
        // name comes from getDisplayName(), and the message is set as plain text.
        thumbnail.loadImageWithCircle(comment.thumbnailUrl)

        screenName.text = comment.getDisplayName()
        message.text = comment.message
    }
}
