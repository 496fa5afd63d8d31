/*
 * Drives a WebView comment page: initialize configures the view, loads the bundled baselive.html
 * and reads the stored TwitDataModel, and when the page reports full progress onPageLoaded renders
 * the stored timeline and mentions through javascript:additem calls. If the user is logged in it
 * then posts a "mentions" command; the reply is parsed into the model, and appendItems pushes the
 * new items into the page and can speak them. The connection field marks a mentions request in
 * flight, reloadPending marks a requested reload, and editingUser holds whoever the "is editing"
 * status names. Link clicks go either to the comment menu or to a WebViewDialog, and deletions
 * need a dialog confirmation before a blocking server request.
 */
package com.ralsavik.TCLive;

import timber.log.Timber;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsavik.TCLive.Model.TelopQueue;
import com.ralsavik.TCLive.Model.TwitDataModel;
import com.ralsavik.TCLive.Model.TwitItem;
import com.ralsavik.TCLive.session.Session;
import com.ralsavik.Utility.HTTPConnect;
import com.ralsavik.Utility.Stdlib;
import com.ralsavik.domainmodule.utils.DialogUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HttpContext;

/**
 * Implementing TelopQueue.ItemCallback lets queued items reach the page through onItemReady, where
 * they are flagged with true in the slot that other additem calls fill with false.
 */
public class TwitViewController implements TelopQueue.ItemCallback
{
    BaseApplication          application;
    private OverlayViewController overlayController;

    private final Session session;

    private WebView webView;

    private TextView statusText;
    private ProgressBar progressBar;

    /**
     * Trimmed name from showUserEditing; appendItems hides the status when a new item matches it.
     * Starts as an empty string, not null, because appendItems lower-cases it.
     */
    private String editingUser;
    /**
     * Null until initialize sets it to false, so onPageLoaded must not run before initialize; it
     * becomes true on the first render.
     */
    private Boolean rendered;

    /**
     * Holds the mentions request started by requestMentions; its callback sets it back to null,
     * and appendItems reads it to tell whether a request is still pending.
     */
    private HTTPConnect   connection;
    /**
     * Daemon timer that hides the editing status after 7 seconds; each showUserEditing call
     * cancels and replaces it.
     */
    private Timer         editTimer;
    /**
     * Set to true by updateTimeline and startTimelineUpdate, and cleared when a mentions reply
     * arrives or when resetLoading runs.
     */
    private Boolean       reloadPending;
    TwitDataModel dataModel;

    /**
     * When non-null, sent URL-encoded as the tid parameter of every mentions request.
     */
    String tid;

    public TwitViewController(BaseApplication application, OverlayViewController overlayViewController, Session session, WebView webView, TextView statusText, ProgressBar progressBar){
        this.application = application;

        this.overlayController = overlayViewController;
        this.webView = webView;
        this.progressBar = progressBar;
        this.statusText = statusText;

        this.statusText.setText("");
        this.statusText.setVisibility(View.INVISIBLE);
        this.editingUser = "";

        this.editTimer = null;

        reloadPending = false;

        this.progressBar.setVisibility(View.INVISIBLE);
        this.progressBar.setProgress(50);

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);

        this.session = session;
    }

    /**
     * loadUrl returns before the page has loaded, and the progress callback that leads to
     * renderTimeline reads dataModel, which is assigned a few lines further down. rendered is
     * reset first so that this load renders exactly once.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"}) public void initialize(){
        Timber.d("INITIALIZED");

        WebSettings webSettings = webView.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);

        // NO ZOOM!!!!

        webSettings.setSupportZoom(false);

        // Both clients are installed before loadUrl, so link clicks and the progress callback that
        // triggers onPageLoaded are handled from the very first load.
        webView.setWebViewClient(new LinkClickWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());

        rendered = false;
        webView.loadUrl("file:///android_asset/baselive.html");
        statusText.setText("");
        statusText.setVisibility(View.INVISIBLE);
        Timber.d("INITIALIZE VIEW");
        
        // The log lines below read both lists, so fetchData must return a model whose lists are
        // not null.
        dataModel = TwitDataModel.fetchData(application);

        Timber.d("GOT >>>>> " + dataModel.mTimelineTwitItems.size());
        Timber.d("GOT >>>>> " + dataModel.mMentionsTwitItems.size());
}

    @Override
    public void finalize() throws Throwable {
        if(connection != null) {
            connection.cancel();
        }
        if(editTimer != null){
            editTimer.cancel();
            editTimer.purge();
        }
        super.finalize();
    }

    public void handleMenuUrl(String url){
        new WebViewDialog(application,overlayController).open(url);
    }

    public void resetLoading(){
        reloadPending = false;
    }

    public void clearData(){
        dataModel.cleanupData();
        application.userSession.fetchTargetSns();
    }

    /**
     * The timeline is searched before the mentions, and a confirmation dialog appears only when
     * one of them holds the comment. Both userName and the session's username are lower-cased, so
     * neither may be null.
     */
    public void onCommentDeleted(String commentId, String userName){
        Timber.d("Comment delete  comment id " + commentId + " for " + userName);
        TwitItem item = dataModel.getItemWithCommentId(commentId, TwitDataModel.Target.kUpdateTimeline);

        if (item == null)
        {
            // Not in the timeline, so look for the comment in the mentions.
            item = dataModel.getItemWithCommentId(commentId, TwitDataModel.Target.kUpdateMentions);
        }

        // Does the delete message belong to this user?
        boolean belongsToUser = userName.toLowerCase().equals(application.userSession.username.toLowerCase());

        if (item != null){
            confirmDelete(item);
        }
    }

    /**
     * The same string is used for both the dialog's title and its message. The positive button
     * runs the delete, and the negative button does nothing.
     */
    public void confirmDelete(final TwitItem item){
        Timber.d("COMMENT HEY " + overlayController );
        DialogUtils.showDefaultConfirm(overlayController, application.getString(R.string.delete_item_q),application.getString(R.string.delete_item_q), (dialog, which) -> {
            deleteCommentConfirmed(item, dialog, which);

        },(dialog, which) -> {
            //Do Nothing
        });
    }

    /**
     * The server request is synchronous, so this blocks the calling thread until the reply
     * arrives. The row and the model entries are removed only when the reply reports no error.
     */
    private void deleteCommentConfirmed(TwitItem item, DialogInterface dialog, int which){
        // The indicator stays up for the whole blocking request and is hidden afterwards, whether
        // the delete succeeded or failed.
        Stdlib.showActivityIndicator(overlayController, R.string.message_please_wait);
        if (sendDeleteCommentRequest(item.commentidstring)) {
            // Passing both ids removes the row from the page and the matching entries from the
            // model.
            removeItem(item.idstring, item.commentidstring);
        }
        Stdlib.hideActivityIndicator();
    }

    /**
     * Facebook accounts use fullName and other accounts use the display name. Null is turned into
     * an empty string so that jsString encodes "" rather than emitting the bare null.
     */
    private String getOwnerName(){
        String ownerName;
        if (application.userSession.getAccountType() == Stdlib.ACCOUNT_TYPE_FACEBOOK) {
            ownerName = application.userSession.fullName;
        } else {
            ownerName = application.userSession.getDisplayName();
        }
        if(ownerName == null){
            ownerName = "";
        }
        return ownerName;
    }

    /**
     * count is the number of new items that parseXml reported. Items are added from index
     * min(count-1, size-1) down to 0, so index 0 is added last: count 3 with 10 items adds indices
     * 2, 1 and 0, while count 15 with 10 items adds 9 through 0. When count is 0 only the progress
     * bar and the update button are reset.
     */
    public void appendItems(int count, TwitDataModel.Target target, boolean appendSpeech){
        if(count > 0){
            ArrayList<TwitItem> arr = dataModel.getTwitItemsWithTarget(target);
            final int appendCount = Math.min(count - 1, arr.size() -1);
            int i;
            for (i = appendCount; i >= 0; --i)
            {
                TwitItem item = arr.get(i);

                final String commentidstring = item.commentidstring;
                final String imagestring = item.imagestring;
                final String screenname = item.screenname;
                final String textstring = item.textstring;
                final String name = item.name;

                // Goes into an unquoted %s slot, so the script receives a JavaScript boolean;
                // renderTimeline passes false instead.
                final String scanned = "true";

                String ownerName = getOwnerName();

                // The user id and the item id string are inserted as they are, while the free-text
                // fields go through jsString.
                String x = String.format("javascript:additem('%s', '%s', '%s', '%s', '%s','%s', %s, '%s', '%s', '%s', false, '%s')",
                        application.getCurrentUserId(), item.getIdStringForJavascript(), jsString(commentidstring), jsString(imagestring), jsString(screenname), jsString(textstring), scanned, jsString(name), jsString(item.useridname), jsString(item.premier), jsString(ownerName));
                Timber.d("postUpdateTimeline adding web " + x);
                final String html = x;

                // Each script is posted to the UI thread through the overlay controller, because
                // WebView calls belong on that thread.
                overlayController.runOnUiThread(new Runnable() {
                    public void run() {

                        webView.loadUrl(html);
                    }
                });

                // A new item from the user shown as editing hides the status. The screen name is
                // compared without regard to case and the other two fields exactly; a null
                // screenname would throw here.
                if (item.screenname.toLowerCase().equals(editingUser.toLowerCase())) {
                    hideEditingStatus();
                } else if (item.useridname.equals(editingUser)) {
                    hideEditingStatus();
                } else if (item.name.equals(editingUser)) {
                    hideEditingStatus();
                }

                // Speak out the new comment, if speech is enabled.
                if (appendSpeech) {
                    final String speakScreenname;
                    final String speakName;
                    final String speakText;

                    // Html.fromHtml strips the markup, so the speech engine receives plain text.
                    speakText = Html.fromHtml(item.textstring).toString();
                    speakScreenname = item.screenname;
                    speakName = item.name;

                    application.speakText(speakScreenname, speakName, speakText);

                    Timber.d("SPEECH TEXT >>> " + speakScreenname + " " + speakName + " " + item.textstring);
                }


            }

            overlayController.runOnUiThread(new Runnable() {
                public void run() {
                    String x = "javascript:scrollToTop()";
                    webView.loadUrl(x);
                }
            });
        }
        // Posted even when count is 0, so the progress bar is hidden and the update button
        // re-enabled after every append.
        overlayController.runOnUiThread(()-> finishUpdate());

        if(connection == null){
            overlayController.runOnUiThread(()-> finishUpdateIdle());
        }
    }

    /**
     * The page script receives both ids even when one is null, which format prints as "null". The
     * model is pruned only for ids that are non-null and non-empty.
     */
    public void removeItem(String statusId, String commentId){
        String x = String.format(Locale.US, "javascript:removeitem('%s', '%s');",statusId,commentId);
        webView.loadUrl(x);

        if (statusId != null){
            if (statusId.length() > 0)
            {
                dataModel.deleteItemsWithStatusId(statusId);
            }
        }
        if (commentId != null){
            if (commentId.length() > 0)
            {
                dataModel.deleteItemsWithCommentId(commentId);
            }
        }
    }
    /**
     * Blocks until the server replies. It uses its own HTTPConnect, so the connection field, which
     * marks a mentions request in flight, is left alone. True when the reply reports no error.
     */
    public boolean sendDeleteCommentRequest(String commentId) {

        // Sends the "deletecomment" command with the comment id and the extra parameter
        // serverside=1, together with the current user's id, social id and session token.
        HttpPost request = Stdlib.createCommandURLRequest(application.getCurrentUserId(),application.getSocialId(), "deletecomment", commentId, "serverside=1", application.getSessionToken());

        HTTPConnect connection = new HTTPConnect();

        connection.connectSynchronous(request);

        Timber.d("get response from TwitCasting " + connection.result);
        // isError is unboxed, so HTTPConnect must set it before connectSynchronous returns.
        return !connection.isError.booleanValue();
    }

    /**
     * Adds up to 100 timeline items, from index appendCount-1 down to 0, and then adds mentions in
     * index order until one is older than the cutoff. With 150 timeline items, indices 99 to 0 are
     * added and the cutoff is item 99's createdate. The loop stops at the first mention older than
     * the cutoff, so no later mention is added, whatever its date.
     */
    public void renderTimeline(){

        Timber.d("renderWeb additem");

        final int appendCount = Math.min(100, dataModel.mTimelineTwitItems.size());
        Timber.d("RENDER >>>>> " + dataModel.mTimelineTwitItems.size());

        int i;
        for (i = appendCount - 1; i >= 0; --i) {
           final TwitItem item = dataModel.mTimelineTwitItems.get(i);

            final String commentidstring = item.commentidstring;
            final String imagestring = item.imagestring;
            final String screenname = item.screenname;
            final String textstring = item.textstring;
            final String name = item.name;

            final String scanned = "false";

            String ownerName = getOwnerName();

            String x = String.format("javascript:additem('%s', '%s', '%s', '%s', '%s','%s', %s, '%s', '%s', '%s', false, '%s')",
                    application.getCurrentUserId(), item.getIdStringForJavascript(), jsString(commentidstring), jsString(imagestring), jsString(screenname), jsString(textstring), scanned, jsString(name), jsString(item.useridname), jsString(item.premier), jsString(ownerName));
            Timber.d("adding web %" + x);
            final String html = x;

            overlayController.runOnUiThread(()-> loadTimelineScript(html));

        }

        Date oldestMentionTimestamp = null;
        if(appendCount > 0){
            oldestMentionTimestamp = dataModel.mTimelineTwitItems.get(appendCount - 1).createdate;
        } else {
            Date today = new Date();
            // 1000*60*60*24*7 is 604,800,000 ms, which still fits in an int.
            oldestMentionTimestamp = new Date(today.getTime() - (1000 * 60 * 60 * 24 * 7)); // 7 days ago.
        }
        for(i = 0; i < dataModel.mMentionsTwitItems.size(); i++){
            final TwitItem item = dataModel.mMentionsTwitItems.get(i);
            Date itemDate = item.createdate;
            // When either date is null the mention is added without checking its age.
            if(itemDate != null && oldestMentionTimestamp != null){
                if(itemDate.getTime() < oldestMentionTimestamp.getTime()){
                    break;
                }
            }
            final String commentidstring = item.commentidstring;
            final String imagestring = item.imagestring;
            final String screenname = item.screenname;
            final String textstring = item.textstring;
            final String name = item.name;

            final String scanned = "false";

            String ownerName = getOwnerName();

            String x = String.format("javascript:additem('%s', '%s', '%s', '%s', '%s','%s', %s, '%s', '%s', '%s', false, '%s')",
                    application.getCurrentUserId(), item.getIdStringForJavascript(), jsString(commentidstring), jsString(imagestring), jsString(screenname), jsString(textstring), scanned, jsString(name), jsString(item.useridname), jsString(item.premier), jsString(ownerName));
            Timber.d("adding web %" + x);
            final String html = x;

            overlayController.runOnUiThread(()-> loadMentionScript(html));

        }

        String x = "javascript:scrollToTop()";
        webView.loadUrl(x);
    }

    /**
     * Null becomes the text null, which then ends up inside the script's single quotes; any other
     * value is turned into a string and JSON-encoded by Stdlib.
     */
    private static String jsString(Object value){
        return value == null ? "null" : Stdlib.toJsonString(String.valueOf(value));
    }

    private void loadTimelineScript(String html){
        webView.loadUrl(html);
    }
    private void loadMentionScript(String html){
        webView.loadUrl(html);
    }

    /**
     * Landscape clears the page's background color, and portrait restores it.
     */
    public void setBackgroundHighlight(boolean isLandscape){

        if (isLandscape) {
            Timber.d("COLOR");
            String x = "javascript:clearbgcolor()";
            webView.loadUrl(x);
        } else {
            String x = "javascript:restorebgcolor()";
            webView.loadUrl(x);
        }
    }

    public void setFontSize(int fontSize){
        // Locale.US keeps %d as ASCII digits, which JavaScript can parse, whatever the device's
        // locale.
        String x = String.format(Locale.US, "javascript:set_font_size(%d);", fontSize);
        Timber.d("FONT SIZE WITH " + x);
        String fontSizeJS = String.format(Locale.US, "javascript:set_font_size(%d);", fontSize);
        webView.loadUrl(fontSizeJS);
    }

    /**
     * An empty name after trimming returns at once, leaving the status and any pending timer as
     * they were, though editingUser is now "". new Handler() binds to the calling thread's Looper,
     * so this must be called on a thread that has one, and the hide then runs on that thread.
     */
    public void showUserEditing(String user){
        editingUser = user.trim();
        if(editingUser.length() == 0) {
            return;
        }
        statusText.setText(String.format(this.application.getString(R.string.user_is_editing_message), editingUser));
        statusText.setVisibility(View.VISIBLE);

        if(editTimer != null){
            editTimer.cancel();
            editTimer.purge();
            editTimer = null;
        }

        editTimer = new Timer(true);
        final Handler handler = new Handler();
        editTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(()-> hideStatus());
            }

            private void hideStatus() {
                hideEditingStatus();
            }
        }, 7000);
    }

    /**
     * Unlike updateTimeline, this neither sets reloadPending nor shows a random progress value; it
     * shows 30.
     */
    public void updateMentionsProgress(boolean appendSpeech){
        progressBar.setProgress(30);
        progressBar.setVisibility(View.VISIBLE);
        Timber.d("Updating Progresss mention");
        updateMentions(appendSpeech);
    }

    public void parseAndRender(String result, TwitDataModel.Target target, boolean save, boolean appendSpeech){
        // parseXml returns the number of new items, which appendItems uses as its count.
        int top = dataModel.parseXml(result, target, save);
        this.appendItems(top, target, appendSpeech);
    }

    @Override
    public void onItemReady(String premier, String message, String imageUrl, String itemId, String screenName, String userId, String userImageUrl, String userName){
        String x = String.format(Locale.US, "javascript:additem('%s', '%s', '%s', '%s', '%s','%s', %s, '%s', '%s', '%s', true, '%s')",
                application.getCurrentUserId(), "", "", Stdlib.toJsonString(imageUrl), Stdlib.toJsonString(TextUtils.htmlEncode(screenName)),
                Stdlib.toJsonString(TextUtils.htmlEncode(message)), "true", Stdlib.toJsonString(TextUtils.htmlEncode(userName)),
                Stdlib.toJsonString(userId), Stdlib.toJsonString(premier), "");
        webView.loadUrl(x);
        Timber.d("showGiftComment JAVASCRIPT %" + x);
    }

    /**************************************************************************
     class MyWebChromeClient

     This class is the chrome client or a web view.
     **************************************************************************/
    private final class MyWebChromeClient extends WebChromeClient
    {
        /**
         * Confirming the alert and returning true stops the WebView from showing its own dialog,
         * so page alerts are only logged.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result)
        {
            Timber.d("JS " + message);
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int progress)
        {
            // Progress can reach 100 more than once, for example on later loads, and the rendered
            // flag keeps onPageLoaded from rendering again.
            if (progress == 100)
            {
                onPageLoaded();
            }
        }
    }

    public void onPageLoaded()
    {
        if (rendered) return;
        rendered = true;

        renderTimeline();

        progressBar.setVisibility(View.INVISIBLE);

        // Only a logged-in session starts the first request, and it uses all=1.
        if (application.userSession.isLoggedIn())
        {
            startTimelineUpdate(false);
        }

        setFontSize(application.userSession.getFontSize());
        this.setBackgroundHighlight(overlayController.isLandscape());
    }

    public void hideEditingStatus(){
        statusText.setVisibility(View.INVISIBLE);
    }

    public void updateTimeline(boolean appendSpeech){
        progressBar.setVisibility(View.VISIBLE);
        // Shows a random value from 0 to 99, since the real progress is not tracked.
        progressBar.setProgress((int)(Math.random() * 100));
        Timber.d("Updating Progresss");
        reloadPending = true;
        // Same as startTimelineUpdate except that the request is sent with all=0.
        updateMentions(appendSpeech);
    }

    public void updateMentions(boolean appendSpeech){
        requestMentions(false, appendSpeech);
    }

    public void startTimelineUpdate(boolean appendSpeech){
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress((int)(Math.random() * 100));
        Timber.d("Updating Progresss");
        reloadPending = true;
        requestMentions(true, appendSpeech);
    }

    public void requestMentions(boolean updateTimeline, boolean appendSpeech) {
        // With updateTimeline true this builds "count=20&hiddenid=1&all=1".
        String extraParams = String.format(Locale.US, "count=%d&hiddenid=1&all=%d", 20, updateTimeline ? 1 : 0);
        if (tid != null){
            extraParams += String.format(Locale.US, "&tid=%s", URLEncoder.encode(tid));
        }
        // The model's mMentionsCommentId is sent as the command argument.
        HttpPost request = Stdlib.createCommandURLRequest(application.getCurrentUserId(), application.getSocialId(), "mentions", dataModel.mMentionsCommentId, extraParams, application.getSessionToken());

        // The field is overwritten; a request started earlier still runs, and its callback will
        // set the field to null.
        connection = new HTTPConnect();

        Timber.d( " Comment Update Mentions Request sent " + connection +dataModel.mMentionsCommentId);
        connection.connect(request, new HTTPConnect.Callback() {
            @Override
            public void connectionDidFinish(HTTPConnect connection) {
                // The parameter shadows the field here, and isError is unboxed, so it must be set
                // before this callback runs.
                if(connection.isError){
                    Stdlib.showToastMessage(application, application.getString(R.string.twitter_error_unable_to_update));
                    overlayController.runOnUiThread(()-> hideMentionsProgress());
                } else {
                    if(connection != null && TwitViewController.this != null) {
                        if(connection.result != null) {
                            overlayController.runOnUiThread(()-> handleMentions(connection,appendSpeech));
                        }
                    }
                }

                // The field is cleared before the check below, so after every reply
                // finishMentionsUpdate is posted and the progress bar and update button are reset.
                TwitViewController.this.connection = null;
                if(reloadPending == true){
                    reloadPending = false;
                    overlayController.runOnUiThread(()-> resetLoadingState());
                }
                if(TwitViewController.this.connection == null){
                    overlayController.runOnUiThread(()-> finishMentionsUpdate());
                }

            }

            private void finishMentionsUpdate() {
                finishUpdate();
            }

            private void resetLoadingState() {
                resetLoading();
            }

            private void handleMentions(HTTPConnect connection, boolean appendSpeech) {
                // By position, !overlayController.isLive becomes parseAndRender's save, and
                // this method's appendSpeech becomes its appendSpeech.
                parseAndRender(connection.result, TwitDataModel.Target.kUpdateMentions, !overlayController.isLive, appendSpeech);
            }
            // Runs on failure, so the user can try again straight away.
            private void hideMentionsProgress(){
                progressBar.setVisibility(View.INVISIBLE);
                overlayController.enableUpdateButton();
            }
            // Redirects are ignored.
            @Override
            public void connectionWillRedirect(HttpContext context, HttpResponse response) {

            }
        });
    }

    /**
     * Hides the progress bar and re-enables the update button; finishUpdateIdle below does the
     * same.
     */
    private void finishUpdate(){
        progressBar.setVisibility(View.INVISIBLE);
        overlayController.enableUpdateButton();
    }

    private void finishUpdateIdle(){
        progressBar.setVisibility(View.INVISIBLE);
        overlayController.enableUpdateButton();
    }

    /**
     * Removing the link client means later link clicks in the page are no longer sent to the
     * comment menu or the dialog.
     */
    public void loadPageUrl(String url){
        webView.setWebViewClient(null);
        webView.loadUrl(url);

        Timber.d(">>> LOADING " + url);
    }

    /**************************************************************************
     class LinkClickWebViewClient

     This class watches for clicks in the webview. We do this to open comments
     if there is one, or display the website for a URL.
     **************************************************************************/
    private class LinkClickWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            Timber.d("CLICK + " + url);

            String menuTarget = Stdlib.stringByMatching(url, "(menu://)([^#]*)",2);
            String commentId  = Stdlib.stringByMatching(url, "(#)([0-9]*)",2);
            // Only the mentions list is searched for the comment text; when the id is empty or not
            // found there, the menu gets null text.
            if(!app.network.api.StringUtils.isEmpty(menuTarget)) {
                String textString = null;
                if(!app.network.api.StringUtils.isEmpty(commentId)) {
                    TwitItem item = dataModel.getItemWithCommentId(commentId,TwitDataModel.Target.kUpdateMentions);
                    if(item != null){
                        textString = item.textstring;
                    }
                }
                overlayController.showCommentMenu(commentId, menuTarget, textString);
                return true;
            }
            // Any URL without a menu target opens in a dialog. Returning true in both branches
            // keeps the WebView from navigating away from the page.
            handleMenuUrl(url);

            return true;
        }
    }
}
