/*
 * Shows another user's join request with their name, their screen name prefixed by @, and an
 * optional circular thumbnail. Its accept and deny buttons report the requester's user ID to the
 * hosting activity's Callback and then close the dialog. newInstance packs the four values into
 * the fragment arguments and onCreateDialog reads them back, so instances must come from
 * newInstance. The hosting activity must implement Callback.
 */
package com.ralsavik.TCLive.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.support.CircleImageCallback
import com.ralsavik.TCLive.R
import com.squareup.picasso.Picasso

class SolrezaJoinRequestingDialog : DialogFragment() {

    private val callback: Callback by lazy {
        activity as Callback
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val rootView = View.inflate(requireContext(), R.layout.solreza_request_view, null)

        rootView.findViewById<TextView>(R.id.solreza_join_userid)!!.text = "@" + readScreenName(requireNotNull(arguments))

        rootView.findViewById<TextView>(R.id.solreza_join_userame)!!.text = readUserName(requireNotNull(arguments))

        // A null or empty URL skips loading and leaves the ImageView as the layout defines it.
        // Otherwise Picasso loads it asynchronously and crops it to a circle.
        readThumbnailUrl(requireNotNull(arguments))?.let {
            if(it.isNotEmpty()) {
                rootView.findViewById<ImageView>(R.id.solreza_join_icon).also { imageView ->
                    Picasso.get().load(it).transform(CircleImageCallback()).into(imageView)
                }
            }
        }

        // Read once, before the listeners are made, so both buttons report the same ID; a missing
        // ID makes the dialog fail to build.
        val userId = readUserId(requireNotNull(arguments))

        rootView.findViewById<Button>(R.id.solreza_join_accept_button)!!.setOnClickListener {
            callback.onAcceptRequest(userId)
            // Dismissed after the callback returns, so the callback runs while the dialog is still
            // attached.
            dismiss()
        }

        rootView.findViewById<Button>(R.id.solreza_join_deny_button)!!.setOnClickListener {
            callback.onDenyRequest(userId)
            dismiss()
        }

        val builder = AlertDialog.Builder(requireContext()).apply {
            setView(rootView)
            setTitle(R.string.solreza_join_title)
        }

        return builder.create()
    }

    companion object {

        private const val KEY_USER_ID = "key_user_id"
        private const val KEY_SCREEN_NAME = "key_screen_name"
        private const val KEY_USER_NAME = "key_user_name"
        private const val KEY_THUMBNAIL_URL = "key_thumbnail_url"

        @JvmStatic
        fun newInstance(userId: String, screenName: String, userName: String, thumbnailUrl: String?) = SolrezaJoinRequestingDialog().apply {
            arguments = Bundle().apply {
                putString(KEY_USER_ID, userId)
                putString(KEY_SCREEN_NAME, screenName)
                putString(KEY_USER_NAME, userName)
                // thumbnailUrl may be null; putString stores it and readThumbnailUrl then returns
                // null.
                putString(KEY_THUMBNAIL_URL, thumbnailUrl)
            }
        }

        /**
         * Only the user ID is enforced; the screen name, user name and thumbnail readers may
         * return null.
         */
        private fun readUserId(bundle: Bundle) = bundle.getString(KEY_USER_ID) ?: throw IllegalArgumentException("Required value was null.")

        private fun readScreenName(bundle: Bundle) = bundle.getString(KEY_SCREEN_NAME)

        private fun readUserName(bundle: Bundle) = bundle.getString(KEY_USER_NAME)

        private fun readThumbnailUrl(bundle: Bundle) = bundle.getString(KEY_THUMBNAIL_URL)

    }

    interface Callback {
        fun onAcceptRequest(userId: String)
        fun onDenyRequest(userId: String)
    }

}
