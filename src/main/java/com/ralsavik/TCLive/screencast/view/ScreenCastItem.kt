/*
 * Row view that shows a thumbnail loaded via loadImageWithCircle next to a message, both supplied
 * by the nested Item data class.
 */
package com.ralsavik.TCLive.screencast.view

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.ralsavik.TCLive.R
import com.ralsavik.TCLive.support.HtmlHelper
import com.ralsavik.TCLive.support.loadImageWithCircle

class ScreenCastItem(context: Context) : FrameLayout(context) {
    @BindView(R.id.thumbnail)
    lateinit var thumbnail: ImageView

    @BindView(R.id.message)
    lateinit var message: TextView

    init {
        inflate(context, R.layout.screen_cast_item, this)
        ButterKnife.bind(this)
    }

    fun bind(item: Item) {
        thumbnail.loadImageWithCircle(item.thumbnail)

        // The message is parsed as HTML by HtmlHelper, unlike ScreenCastComment, which sets its
        // message as plain text.
        message.text = HtmlHelper.parseHtml(item.message)
    }

    data class Item(val thumbnail: String, val message: String)
}
