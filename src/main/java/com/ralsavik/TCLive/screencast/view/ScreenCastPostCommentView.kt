/*
 * Floating overlay for writing a comment during a screen cast, added to and removed from the
 * window manager directly. show stores the hashtag and movie id, fills the edit text and adds the
 * view. Each text edit or switch toggle then rebuilds a ShareMessage to update the
 * remaining-character counter and the post button. Posting builds the message again and rechecks
 * its limit. It then clears the text, hides the keyboard, passes the message to the PostListener
 * and removes the window.
 */
package com.ralsavik.TCLive.screencast.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnCheckedChanged
import butterknife.OnClick
import butterknife.OnTextChanged
import com.ralsavik.TCLive.BaseApplication
import com.ralsavik.TCLive.R
import com.ralsavik.TCLive.support.DisplayHelper
import com.ralsavik.TCLive.support.ShareMessage
import com.ralsavik.TCLive.support.hideKeyboard
import com.ralsavik.TCLive.support.isAttached
import com.ralsavik.TCLive.support.isDetached
import com.squareup.picasso.Picasso

@SuppressLint("ViewConstructor")
class ScreenCastPostCommentView(context: Context, private val listener: PostListener) : FrameLayout(context) {
    /**
     * Gets the finished message and the switch state, only after the post handler's limit check
     * passes.
     */
    interface PostListener {
        fun onPostCommentSent(comment: ShareMessage, socialChecked: Boolean)
    }

    companion object {
        private const val SOCIAL_ENABLED_ICON_ALPHA = 1f
        private const val SOCIAL_DISABLED_ICON_ALPHA = 0.5f

        /**
         * Built once in the companion and passed to addView by every instance.
         */
        private val layoutParams: WindowManager.LayoutParams
        init {
            @Suppress("DEPRECATION")
            layoutParams = WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT
            ).apply {
                // FLAG_NOT_TOUCH_MODAL lets touches outside the overlay reach the windows behind
                // it, and gravity places the overlay at the top.
                gravity = Gravity.TOP
                // Asks for the keyboard to show whenever this window takes focus.
                softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            }
        }
    }

    @BindView(R.id.comment_edit_text)
    lateinit var commentEditText: EditText

    @BindView(R.id.left_character_count)
    lateinit var leftCharacterCount: TextView

    @BindView(R.id.social_icon)
    lateinit var socialIcon: ImageView

    @BindView(R.id.social_switch)
    lateinit var socialSwitch: SwitchCompat

    @BindView(R.id.post_comment)
    lateinit var postCommentButton: View

    private var hashTag: String? = null
    private var movieId: String? = null

    init {
        View.inflate(context, R.layout.screen_cast_post_comment_view, this)

        // Must follow inflate, because the bound ids live in the inflated layout; until it runs,
        // the lateinit fields throw on access.
        ButterKnife.bind(this)

        val user = (context.applicationContext as BaseApplication).userSession

        val socialContainer = findViewById<View>(R.id.social_container)!!
        // With no target SNS the container is hidden, but the switch keeps its default state,
        // which refreshState and posting still read.
        socialContainer.visibility = if (user.hasTargetSns()) View.VISIBLE else View.GONE

        if (user.hasTargetSns()) {
            val icon = user.targetSns["icon"]
            Picasso.get().load(icon).into(socialIcon)

            // Matches the icon to the switch's starting state, since onSocialCheckedChanged only
            // runs on later changes.
            updateSocialIconAlpha(socialSwitch.isChecked)
        }

        PastePopupHelper.attachPasteOnLongClick(commentEditText)
    }

    /**
     * Returns null until show has set movieId, so refreshState and posting do nothing before then;
     * otherwise it wraps the current text and hashtag.
     */
    private fun createComment() = movieId?.let {
        val commentBody = commentEditText.text.toString()
        val user = (context.applicationContext as BaseApplication).userSession
        ShareMessage.ShareMessageFactory.create(user, commentBody, hashTag, it)
    }

    private fun updateSocialIconAlpha(checked: Boolean) {
        socialIcon.alpha = if (checked) SOCIAL_ENABLED_ICON_ALPHA else SOCIAL_DISABLED_ICON_ALPHA
    }

    private fun refreshState() {
        createComment()?.run {
            val socialEnabled = socialSwitch.isChecked

            // The limit depends on the switch, so toggling it can turn the counter red (over the
            // limit) or back to the theme color without any text change.
            val color = if (fitsLimit(socialEnabled)) {
                ContextCompat.getColor(context, R.color.theme_primary)
            } else {
                Color.RED
            }

            val remCharacters = remainingLength(socialEnabled)

            leftCharacterCount.text = remCharacters.toString()
            leftCharacterCount.setTextColor(color)

            // Uses the same fitsLimit check that onPostCommentClicked repeats before sending.
            postCommentButton.isEnabled = fitsLimit(socialEnabled)
        }
    }

    fun dismiss() {
        // Skips removeView when the view is not attached, since the window manager throws for a
        // view it does not hold.
        if (!isAttached()) {
            return
        }

        DisplayHelper.getWindowManager(context).removeView(this)
    }

    fun show(initialMessage: String = "", hashTag: String?, movieId: String) {
        // The ids are stored before the detached check, so calling show while already visible
        // updates them without re-adding the view or resetting the text.
        this.hashTag = hashTag
        this.movieId = movieId

        if (!isDetached()) {
            return
        }

        commentEditText.setText(initialMessage)
        // Puts the cursor after the initial message.
        commentEditText.setSelection(commentEditText.text.length)

        DisplayHelper.getWindowManager(context).addView(this, ScreenCastPostCommentView.layoutParams)

        // Sets the counter and button for the new message once the window is added.
        refreshState()
    }

    @OnCheckedChanged(R.id.social_switch)
    fun onSocialCheckedChanged(checked: Boolean) {
        updateSocialIconAlpha(checked)
        refreshState()
    }

    @OnTextChanged(R.id.comment_edit_text, callback = OnTextChanged.Callback.TEXT_CHANGED)
    fun onTextChanged() {
        refreshState()
    }

    @OnClick(R.id.post_comment)
    fun onPostCommentClicked() {
        // Built before the text is cleared below, so the message keeps what the user typed.
        val comment = createComment() ?: return

        if (!comment.fitsLimit(socialSwitch.isChecked)) {
            return
        }

        // Clearing fires onTextChanged, which refreshes the counter for the empty text.
        commentEditText.text.clear()

        DisplayHelper.inputMethodManager(context).hideKeyboard(this)

        // The listener runs before dismiss, while the view is still attached.
        listener.onPostCommentSent(comment, socialSwitch.isChecked)

        dismiss()
    }

    @OnClick(R.id.close)
    fun onCloseClicked() {
        // Closes without clearing the text; the next show replaces it with its initialMessage.
        dismiss()
    }
}
