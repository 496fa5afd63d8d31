/*
 * Shows notices, items and comments in one RecyclerView and forwards comment-form and close taps
 * to a Listener. Each public add method hands data to a private adapter, which prepends it as an
 * Announcement pairing a ViewType with its payload. The ViewType enum both creates the row view
 * and binds the payload into it, and its ordinal serves as the RecyclerView view type. Because
 * every add prepends, the newest entries appear at position 0.
 */
package com.ralsavik.TCLive.screencast.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.ralsavik.TCLive.R
import com.ralsavik.TCLive.screencast.model.api.ScreenCastCommentItem

/**
 * Suppresses the lint check for custom views that lack the standard constructors, since this
 * constructor requires a Listener.
 */
@SuppressLint("ViewConstructor")
class ScreenCastAnnouncementList(context: Context, private val listener: Listener) : FrameLayout(context) {
    interface Listener {
        fun onCommentFormClicked()
        fun onCloseClicked()
    }

    @BindView(R.id.recycler_view)
    lateinit var recyclerView: RecyclerView

    private val adapter = AnnouncementAdapter()

    init {
        // Inflation must come before bind, because ButterKnife looks up recycler_view among the
        // inflated children. Without it, recyclerView stays an unset lateinit.
        inflate(context, R.layout.screen_cast_announcement_list, this)
        ButterKnife.bind(this)

        with(recyclerView) {
            layoutManager = LinearLayoutManager(context)
            // The qualified this is needed: inside with(recyclerView), a bare adapter would refer
            // to the RecyclerView's own property.
            adapter = this@ScreenCastAnnouncementList.adapter
            setHasFixedSize(false)
        }
    }

    @OnClick(R.id.comment_form)
    fun onCommentFormClicked() {
        listener.onCommentFormClicked()
    }

    @OnClick(R.id.close)
    fun onCloseClicked() {
        listener.onCloseClicked()
    }

    fun clear() {
        adapter.clear()
    }

    fun addNotice(data: ScreenCastNotice.Notice) {
        adapter.addNotice(data)
    }

    fun addItem(data: ScreenCastItem.Item) {
        adapter.addItem(data)
    }

    fun addComments(comments: List<ScreenCastCommentItem>) {
        adapter.addComments(comments)
    }

    private class AnnouncementAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        class AnnouncementViewHolder(view: View) : RecyclerView.ViewHolder(view)

        private val items = mutableListOf<Announcement>()

        fun addNotice(data: ScreenCastNotice.Notice) {
            items.add(0, Announcement(ViewType.Notice, data))
            /**
             * Prepending shifts every existing position, and notifyDataSetChanged makes the list
             * rebind all rows.
             */
            notifyDataSetChanged()
        }

        fun addItem(data: ScreenCastItem.Item) {
            items.add(0, Announcement(ViewType.Item, data))
            notifyDataSetChanged()
        }

        fun addComments(comments: List<ScreenCastCommentItem>) {
            // addAll at index 0 keeps the given order, so adding comments [a, b] to [x] gives [a,
            // b, x].
            items.addAll(0, comments.map { Announcement(ViewType.Comment, it) })
            notifyDataSetChanged()
        }

        fun clear() {
            items.clear()
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = items.size

        /**
         * The ordinal is the view type and is decoded back by fromOrdinal, so reordering the enum
         * constants changes these codes.
         */
        override fun getItemViewType(position: Int) = items[position].type.ordinal


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val type = ViewType.fromOrdinal(viewType)
            val view = type.createView(parent.context)

            return AnnouncementViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val announcement = items[position]

            // Binding is driven by the row's type, and each constant returns without binding when
            // the payload or view has another class.
            announcement.type.apply(announcement, holder.itemView)
        }
    }

    /**
     * The payload is untyped, and its class must match what the type's apply expects or the row
     * stays unbound.
     */
    private class Announcement(val type: ViewType, val payload: Any)

    private enum class ViewType {
        Item {
            override fun createView(context: Context): View {
                return ScreenCastItem(context)
            }

            override fun apply(announcement: Announcement, itemView: View) {
                val data = announcement.payload as? ScreenCastItem.Item ?: return
                val itemView = itemView as? ScreenCastItem ?: return

                itemView.bind(data)
            }
        },
        Comment {
            override fun createView(context: Context): View {
                return ScreenCastComment(context)
            }

            override fun apply(announcement: Announcement, itemView: View) {
                val data = announcement.payload as? ScreenCastCommentItem ?: return
                val commentView = itemView as? ScreenCastComment ?: return

                commentView.bind(data)
            }
        },
        Notice {
            override fun createView(context: Context): View {
                return ScreenCastNotice(context)
            }

            override fun apply(announcement: Announcement, itemView: View) {
                val data = announcement.payload as? ScreenCastNotice.Notice ?: return
                val noticeView = itemView as? ScreenCastNotice ?: return

                noticeView.bind(data)
            }
        };

        abstract fun createView(context: Context): View

        abstract fun apply(announcement: Announcement, itemView: View)

        companion object {
            fun fromOrdinal(ordinal: Int): ViewType {
                // An ordinal outside the three constants, for example 3, throws
                // NullPointerException.
                return values().firstOrNull { it.ordinal == ordinal } ?: throw NullPointerException()
            }
        }
    }
}
