/*
 * Shows a full-screen dialog with a WebView that loads an OAuth authorisation URL and watches for
 * pages under CALLBACK_URL. On a callback page it extracts oauth_token and oauth_verifier and
 * reports them through DialogListener.onComplete. A "denied" callback, or the close image, reports
 * onCancel instead. A 15-second Timer started on each non-callback page load reports a timeout
 * through onError unless onPageFinished cancels it first. Each outcome then dismisses the dialog.
 */
package com.ralsavik.Utility;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralsavik.TCLive.R;

import timber.log.Timber;
import org.apache.http.HttpStatus;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class TwitterDialog extends Dialog {

    public interface DialogListener
    {
        public void onComplete(String token, String verifier);
        public void onCancel();
        public void onError(DialogError e);
        public void onTwitterError(Error e);
    }

    private final static String TAG = TwitterDialog.class.getSimpleName();

    static final String CALLBACK_URL = "myapp://oauth";
    private String mUrl;
    private WebView mWebView;
    private ProgressDialog mSpinner;
    private FrameLayout mContent;
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    private DialogListener mListener;
    private ImageView mCrossImage;
    private Handler mTimerHandler;
    /**
     * Shared by the close button, the page callbacks and the timeout task. Each of them cancels it
     * before replacing or clearing it.
     */
    private Timer mTimer;

    public TwitterDialog(Context context, String url, DialogListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mUrl = url;
        mListener = listener;

        // On Honeycomb and later, every WebView cookie is cleared, so the sign-in page starts
        // without a prior session.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
        }
    }

    /**
     * The close image stays invisible until the first page finishes. A tap cancels any pending
     * timeout so onError cannot follow the onCancel.
     */
    private void createCrossImage()
    {
        mCrossImage = new ImageView(getContext());
        mCrossImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTimer != null) { mTimer.cancel(); mTimer = null; }
                mListener.onCancel();
                TwitterDialog.this.dismiss();
            }
        });
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.close);
        mCrossImage.setImageDrawable(drawable);
        mCrossImage.setVisibility(View.INVISIBLE);
    }

    private void setUpWebView(int margin) {
        LinearLayout webViewContainer = new LinearLayout(getContext());
        mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new TwitterWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(mUrl);
        mWebView.setLayoutParams(FILL);
        mWebView.setVisibility(View.INVISIBLE);
        // The padding is half the close image's width, so the image, added later at the top-left
        // of the same FrameLayout, sits over the WebView's corner.
        webViewContainer.setPadding(margin, margin, margin, margin);
        webViewContainer.addView(mWebView);
        mContent.addView(webViewContainer);

        mWebView.getSettings().setSavePassword(false);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSpinner = new ProgressDialog(getContext());
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage(getContext().getString(R.string.message_activity_title));
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContent = new FrameLayout(getContext());
        // The close image must exist before setUpWebView because its intrinsic width sets the
        // WebView padding.
        createCrossImage();
        int crossWidth = mCrossImage.getDrawable().getIntrinsicWidth();
        setUpWebView(crossWidth / 2);
        mContent.addView(mCrossImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));

        // Created on the thread running onCreate. The timeout task, which runs on a Timer thread,
        // posts through it to touch the UI.
        mTimerHandler = new Handler();
    }


    private class TwitterWebViewClient extends WebViewClient
    {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            try {
                super.onPageFinished(view, url);
                if (mTimer != null) {
                    Timber.d("cancel Timer");
                    mTimer.cancel();
                    mTimer.purge();
                    mTimer = null;
                }
                mSpinner.dismiss();

                Timber.d(">> Twitter Dialog Page FINISHED " + url);

                if (url != null && url.startsWith(CALLBACK_URL)) {
                    String access_token = "";
                    String oauth_verifier = "";
                    String urlParams[] = url.split("\\?")[1].split("&");
                    if (urlParams.length > 1) {
                        if (urlParams[0].startsWith("oauth_token")) {
                            access_token = urlParams[0].split("=")[1];
                        } else if(urlParams[1].startsWith("oauth_token")) {
                            access_token = urlParams[1].split("=")[1];
                        }

                        if (urlParams[0].startsWith("oauth_verifier")) {
                            oauth_verifier = urlParams[0].split("=")[1];
                        } else if(urlParams[1].startsWith("oauth_verifier")) {
                            oauth_verifier = urlParams[1].split("=")[1];
                        }
                        Timber.d(">> TCHECKED " + url);
                        mListener.onComplete(access_token, oauth_verifier);
                        TwitterDialog.this.dismiss();
                    } else  if (urlParams.length > 0) {
                        if (urlParams[0].startsWith("denied")) {
                            mListener.onCancel();
                            TwitterDialog.this.dismiss();
                        }
                    }
                }
                mContent.setBackgroundColor(Color.TRANSPARENT);
                mWebView.setVisibility(View.VISIBLE);
                mCrossImage.setVisibility(View.VISIBLE);
            }

            catch(Exception e) {

            }
        }

        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            Timber.d(">> Twitter Dialog Page Start " + url);
            mSpinner.show();

            // Callback URLs get no timeout because onPageFinished handles them. Any earlier timer
            // is cancelled so only the latest page load can time out.
            if (!url.startsWith(CALLBACK_URL)) {
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer.purge();
                }

                // A daemon timer, so a pending timeout does not keep the process alive. The 15 s
                // starts when the page starts loading.
                mTimer = new Timer(true);
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mTimerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Timber.d(">> Page Load Timeout:" + url);
                                mSpinner.dismiss();
                                // Reports HTTP 408 with the URL that did not finish.
                                mListener.onError(new DialogError("Request Timeout. Please try again.", HttpStatus.SC_REQUEST_TIMEOUT, url));
                                TwitterDialog.this.dismiss();
                            }
                        });
                    }
                    }, TimeUnit.SECONDS.toMillis(15));
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Errors on the callback URL are not reported, but the dialog is still dismissed and
            // the timer cancelled.
            if (!failingUrl.startsWith(CALLBACK_URL)) {
                mListener.onError(new DialogError(description, errorCode, failingUrl));
            }
            if (mTimer != null) { mTimer.cancel(); mTimer = null; }
            TwitterDialog.this.dismiss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            Timber.d(">> Twitter Dialog Load Request " + url);
            // Both branches return false, so the WebView loads every URL itself, including the
            // callback, and onPageStarted/onPageFinished see it.
            if (url.startsWith(CALLBACK_URL)) {
                return false;
            }
            return false;
        }
    }
}
