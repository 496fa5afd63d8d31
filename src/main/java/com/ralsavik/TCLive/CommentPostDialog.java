/*
 * Builds a comment-entry dialog from an inflated layout and posts the entered text through an
 * HTTPConnect command request. Each edit, and each toggle of the share switch, recomputes a
 * 140-character counter that enables or disables the send button. When the switch is on and the
 * target network is named "Twitter", the count includes the name, hashtag and link that
 * buildPostText appends. The connection field doubles as a busy flag between submitComment and the
 * request callback. show() must run before any dismissal path, because it is what assigns the
 * dialog.
 */
package com.ralsavik.TCLive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.ralsavik.Utility.HTTPConnect;
import com.ralsavik.Utility.Stdlib;
import com.ralsavik.domainmodule.utils.DialogUtils;

import app.network.api.StringUtils;

import timber.log.Timber;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HttpContext;

public class CommentPostDialog
{
    /**
     * Built once in the constructor with the inflated view; show() creates the actual dialog from
     * it.
     */
    private final AlertDialog.Builder dialogBuilder;
    /**
     * Null until show() succeeds; dismiss, cancelPost and the post callback all dereference it.
     */
    private AlertDialog                dialog;
    private EditText                  commentInput;
    private SwitchCompat             twitterSwitch;
    private Button                    twitterButton;
    private TextView                  sendButton;
    /**
     * Displays 140 minus the current count, so it goes negative when the text is too long.
     */
    private final TextView                  charsLeft;

    private OverlayViewController     overlay;
    BaseApplication                 app;
    /**
     * Non-null only while a post is being prepared or is in flight; the completion callback and
     * cancelPost reset it to null.
     */
    private HTTPConnect               connection;
    private final int                 colorPrimary;
    private final int                 colorDisabled;
    private final int                 colorAccent;
    /**
     * When non-null, postComment sends it URL-encoded as tid instead of sending the movie id as f.
     */
    String threadId;

    /**
     * Inflates the layout, wires all listeners, reads the three theme colors and sets the share
     * switch's initial state from the session's target network.
     */
    CommentPostDialog(BaseApplication in_application, OverlayViewController context)
    {
        app                          = in_application;
        overlay                     = context;
        LayoutInflater factory       = LayoutInflater.from(overlay);
        View           view           = factory.inflate(R.layout.comment_post_view, null);
        TextView       cancelButton   = view.findViewById(R.id.cancel);
        sendButton = view.findViewById(R.id.send);
        Timber.d("BUTTON " +  cancelButton + sendButton);
        twitterButton     = view.findViewById(R.id.twitter_button);
        twitterSwitch     = view.findViewById(R.id.twitter_switch);
        TextView       target_label       = view.findViewById(R.id.txt_posting_account);
        commentInput      = view.findViewById(R.id.comment_text);
        TextView hashtag          = view.findViewById(R.id.hashtag);
        charsLeft = view.findViewById(R.id.txt_characters_left);
        // Only afterTextChanged does work, so the counter and send button refresh once per edit.
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCharCount();
            }
        });

        dialogBuilder = new AlertDialog.Builder(overlay);
        dialogBuilder.setTitle("");
        sendButton.setOnClickListener(this::onSendClick);
        cancelButton.setOnClickListener(this::onCancelClick);
        twitterSwitch.setOnClickListener(this::onTwitterClick);
        twitterSwitch.setOnCheckedChangeListener(this::onTwitterCheckedChanged);

        colorPrimary = ContextCompat.getColor(overlay, R.color.theme_primary);
        colorDisabled = ContextCompat.getColor(overlay, R.color.login_gray_light);
        colorAccent = ContextCompat.getColor(overlay, R.color.theme_accent_2);

        dialogBuilder.setView(view);

        connection = null;

        // The counter is not computed here; it stays stale until show(), setCommentText or the
        // first edit calls updateCharCount.
        commentInput.setText("", TextView.BufferType.NORMAL);
        sendButton.setEnabled(true);

        String hashtagText = overlay.getHashtag();

        // Show hashtag if it isn't empty
        if (!StringUtils.isEmpty(hashtagText)) {
            // The hashtag view is only ever made visible here; its text is set either way.
            hashtag.setVisibility(View.VISIBLE);
        }

        hashtag.setText(hashtagText);
        target_label.setText(app.userSession.getDisplayName());

        HashMap<String, String> targetSns = app.userSession.getTargetSns();

        // Sharing is offered only when the session has a target network whose "name" entry is not
        // "Facebook"; the button's icon is fetched in the background from the "icon" entry.
        if (app.userSession.hasTargetSns() && !"Facebook".equals(targetSns.get("name"))) {
            twitterSwitch.setEnabled(true);
            twitterButton.setEnabled(true);

            new IconLoadTask(twitterButton).execute(targetSns.get("icon"));
            twitterButton.setAlpha(1.0f);
            twitterSwitch.setAlpha(1.0f);
        } else {
            // Otherwise the switch is forced off, both controls are disabled, and they are dimmed
            // to half opacity.
            twitterSwitch.setChecked(false);
            twitterSwitch.setEnabled(false);
            twitterButton.setEnabled(false);
            twitterSwitch.setAlpha(0.5f);
            twitterButton.setAlpha(0.5f);
        }
    }

    private void dismiss() {
        dialog.dismiss();
    }

    /**
     * Keeps the button's enabled state equal to the switch's checked state.
     */
    private void updateTwitterButton() {
        if (twitterSwitch.isChecked()) {
            twitterButton.setEnabled(true);
        } else {
            twitterButton.setEnabled(false);
        }
    }

    /**
     * Cancels any in-flight request, clears the text and closes the dialog; submitComment also
     * uses it for whitespace-only input.
     */
    private void cancelPost() {
        if (connection != null) {
            connection.cancel();
            connection = null;
        }
        Stdlib.hideActivityIndicator();
        commentInput.setText("", TextView.BufferType.NORMAL);
        dialog.dismiss();
    }

    private void submitComment() {
        if (connection != null) {
            // 二重起動防止
            return;
        }

        // Assigned before the empty check, so the empty path must go through cancelPost to set it
        // back to null.
        connection = new HTTPConnect();

        String comment = commentInput.getText().toString().trim();
        // The trimmed text is written back because postComment reads the field again for the
        // posted comment.
        commentInput.setText(comment, TextView.BufferType.NORMAL);

        // Whitespace-only text passes updateCharCount, which checks the untrimmed length, and is
        // caught here after trimming.
        if (comment.length() == 0) {
            cancelPost();
            return;
        }

        Stdlib.showActivityIndicator(overlay, R.string.message_posting);

        // Stays disabled until the callback calls updateCharCount on error; on success the dialog
        // is dismissed instead.
        sendButton.setEnabled(false);

        Timber.d("%@ Twitter Request sent " + connection + comment);

        // The switch decides the statusid value: "_server_" when checked, empty otherwise.
        if (twitterSwitch.isChecked()) {
            postComment("_server_");
        } else {
            postComment("");
        }
    }

    /**
     * A count above 140 or an empty field disables send and turns the counter red. Example: a
     * count of 150 shows -10 in red; an empty field shows 140 but send stays disabled.
     */
    private void updateCharCount() {
        int count = countCharacters();

        if (count > 140 || commentInput.getText().toString().length() == 0) {
            sendButton.setEnabled(false);
            sendButton.setTextColor(colorDisabled);
            charsLeft.setTextColor(0xffff0000);
        } else {
            charsLeft.setTextColor(colorPrimary);
            sendButton.setTextColor(colorAccent);
            sendButton.setEnabled(true);
        }
        charsLeft.setText(String.valueOf(140 - count));
    }

    /**
     * Counts the full built post only when the switch is on and the target name is exactly
     * "Twitter". Otherwise, including when the target map is null, it counts just the raw input
     * length.
     */
    private int countCharacters() {
        String snsName;

        HashMap<String, String> twitterInfo = app.userSession.getTargetSns();

        if (twitterInfo != null) {
            snsName = twitterInfo.get("name");
        } else {
            snsName = "";
        }

        if (twitterSwitch.isChecked() && "Twitter".equals(snsName)) {
            return buildPostText().length();
        } else {
            return commentInput.getText().length();
        }
    }

    private String buildPostText()
    {
        String contentParts = commentInput.getText().toString().trim();

        if (app.userSession.getAccountType() != Stdlib.ACCOUNT_TYPE_FACEBOOK) {
            String name = app.userSession.getDisplayName();
            String hashtag = overlay.getTweetHashtag();

            // Live2 layouts link through the short-URL server using the movie id; the others link
            // to the support server with the current user id.
            if (overlay.isLive2()) {
                if (name != null && name.length() > 0) {
                    if (hashtag != null && hashtag.length() > 0) {
                        contentParts = String.format("%s / %s %s %s", contentParts, name, hashtag, shortenUrl(overlay.getMovieIdString()));
                    } else {
                        contentParts = String.format("%s %s %s", contentParts, shortenUrl(overlay.getMovieIdString()), name);
                    }
                } else {
                    if (hashtag != null && hashtag.length() > 0) {
                        contentParts = String.format("%s / %s %s", contentParts, hashtag, shortenUrl(overlay.getMovieIdString()));
                    } else {
                        contentParts = String.format("%s %s", contentParts, shortenUrl(overlay.getMovieIdString()));
                    }
				}
			} else {
				if (name != null && name.length() > 0) {
					if (hashtag != null && hashtag.length() > 0) {
                        contentParts = String.format("%s / %s http://%s/%s %s", contentParts, hashtag, Stdlib.SUPPORT_SERVER(), app.getCurrentUserId(), name);
                    } else {
                        contentParts = String.format("%s http://%s/%s %s", contentParts, Stdlib.SUPPORT_SERVER(), app.getCurrentUserId(), name);
                    }
                } else {
					if (hashtag != null && hashtag.length() > 0) {
                        contentParts = String.format("%s / %s http://%s/%s", contentParts, hashtag, Stdlib.SUPPORT_SERVER(), app.getCurrentUserId());
                    } else {
                        contentParts = String.format("%s http://%s/%s", contentParts, Stdlib.SUPPORT_SERVER(), app.getCurrentUserId());
                    }
                }
			}
        }

        // Side effect: every call, including each recount from countCharacters, re-syncs the
        // button's enabled state and opacity with the switch.
        if (twitterSwitch.isChecked()) {
            twitterButton.setEnabled(true);
            twitterButton.setAlpha(1.0f);
        } else {
            twitterButton.setEnabled(false);
            twitterButton.setAlpha(0.5f);
        }

        return contentParts;
    }

    /**
     * Parses id as a decimal long and builds its lowercase hex form by taking value mod 16 and
     * prepending that digit. Example: "255" gives 15 → "f", then 15 → "ff", then 0 stops. Zero or
     * a negative id gives an empty path, and non-numeric text throws NumberFormatException.
     */
    private String shortenUrl(String id)
    {
        // convert to hex
        String definition = "0123456789abcdef";
        String as_string = "";
        long   value     = new Long(id);

        while (value > 0) {
            long idx = value % 16;
            value = value / 16;

            as_string = String.format(Locale.US, "%s%s", definition.substring((int)idx, (int)idx + 1), as_string);
        }

        String url = String.format(Locale.US, "http://%s/%s", Stdlib.SHORTURL_SERVER(), as_string);

        Timber.d("SHORT URL " + url);

        return url;
    }

    // View.OnClickListener
    private void onSendClick(View v)
    {
        submitComment();
    }

    private void onCancelClick(View v)
    {
        dismiss();
    }

    private void onTwitterClick(View v)
    {
        updateTwitterButton();
    }

    /**
     * Besides restyling the button, it recounts because the switch changes whether the appended
     * text is counted.
     */
    private void onTwitterCheckedChanged(CompoundButton buttonView, boolean checked)
    {
        if (checked) {
            twitterButton.setEnabled(true);
            twitterButton.setAlpha(1.0f);
        } else {
            twitterButton.setEnabled(false);
            twitterButton.setAlpha(0.5f);
        }
        updateCharCount();
    }

    // DialogInterface.OnDismissListener
    private void onDialogDismiss(DialogInterface inDialogInterface)
    {
        dismiss();

        InputMethodManager imm = (InputMethodManager)overlay.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);

        overlay.onCommentDialogDismissed();
    }

    @Override
    protected void finalize()
    {
    }

    /**
     * The body carries either tid or f, the statusid, and a url flag that is always 1; the comment
     * text itself is passed separately to the command request.
     */
    private void postComment(String statusId)
    {
        String postData;
        Integer url = 1;

        if (this.threadId != null) {
            postData = String.format(Locale.US, "tid=%s&statusid=%s&url=%d%s",
                URLEncoder.encode(threadId), statusId, url, "");
        } else {
            postData = String.format(Locale.US, "f=%d&statusid=%s&url=%d%s",
                    overlay.getMovieId(), statusId, url, "");
        }

        HttpPost request = Stdlib.createCommandURLRequest(app.getCurrentUserId(), app.getSocialId(), "postcomment", commentInput.getText().toString(), postData, app.getSessionToken());
        connection.connect(request, new HTTPConnect.Callback() {
            @Override
            public void connectionDidFinish(HTTPConnect inConnection) {
                Timber.d("get response from TwitCasting " + inConnection.result);

                // On failure an alert is shown and updateCharCount re-enables send if the text is
                // still valid, so the user can retry.
                if (inConnection.isError) {
                    DialogUtils.showAlert(overlay, app.getString(R.string.twitcasting_post_failed),
                            app.getString(R.string.twitcasting_error_unable_to_post));
                    updateCharCount();
                } else {
                    dismiss();
                }

                Stdlib.hideActivityIndicator();
                // Clearing the busy flag lets a later submitComment start a new request.
                connection = null;

                Timber.d("UPDATING COMMENTS");
                // Posted through runOnUiThread so the comment refresh runs on the main thread
                // whatever thread delivers this callback.
                overlay.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        overlay.updateComments();
                    }
                });
            }

            @Override
            public void connectionWillRedirect(HttpContext context, HttpResponse response) {

            }
        });
    }

    void prefillMention(String aUser, String aThreadId)
    {
        String prefill = String.format("@%s ", aUser);

        commentInput.setText(prefill, TextView.BufferType.NORMAL);
        int pos = prefill.length();
        commentInput.setSelection(pos);

        twitterButton.setEnabled(true);

        // Applies the saved share preference only when the constructor left the switch enabled.
        if (twitterSwitch.isEnabled()) {
            boolean default_state = app.userSession.getPostTwitter();
            twitterSwitch.setChecked(default_state);
        }
    }

    /**
     * If building the dialog throws, the error is logged and nothing else is configured. The
     * switch defaults on only when the saved preference is true and animated is false. The final
     * recount sets the initial counter and send state.
     */
    public void show(boolean animated)
    {
        try {
            dialog = dialogBuilder.show();
        } catch (Exception e) {
            Timber.e(e);
            return;
        }

        commentInput.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setOnDismissListener(this::onDialogDismiss);

        if (twitterSwitch.isEnabled()) {
            boolean default_state = app.userSession.getPostTwitter() && (animated == false);
            twitterSwitch.setChecked(default_state);
        }

        updateCharCount();
    }

    /**
     * text must be non-null, since its length sets the caret position.
     */
    void setCommentText(String text)
    {
        commentInput.setText(text);
        commentInput.setSelection(text.length());
        updateCharCount();
    }
    
    /**
     * Downloads one image URL off the main thread; any failure is logged and yields a null bitmap.
     * onPostExecute then sets that result as the button background.
     */
    private class IconLoadTask extends AsyncTask<String, Void, Bitmap> {

        Button button;

        IconLoadTask(Button button) {
            this.button = button;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String    url_str = params[0];
            Bitmap image   = null;

            try {
                URL url = new URL(url_str);
                try (InputStream istream = url.openStream()) {
                    image = BitmapFactory.decodeStream(istream);
                }
            } catch (Exception e) {
                Timber.e(e);
            }

            return image;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            BitmapDrawable bd = new BitmapDrawable(app.getResources(), bitmap);
            this.button.setBackgroundDrawable(bd);
        }

    }

}
