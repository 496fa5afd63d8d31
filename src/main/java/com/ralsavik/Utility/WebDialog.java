/*
 * Shows a web page in a full-screen translucent dialog, with a close image laid over the page's
 * corner and a progress spinner while it loads. onCreate builds the views in a fixed order: the
 * spinner, a FrameLayout, the close image (built first so its width is known), a padded WebView
 * that starts loading the stored URL, and last the close image on top. An inner WebViewClient sets
 * what is visible: it shows the spinner when a page starts, and when a page finishes it hides the
 * spinner and reveals the page and the close image. Each client callback then passes on to an
 * empty protected hook that subclasses override.
 */
package com.ralsavik.Utility;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralsavik.TCLive.R;

import timber.log.Timber;

public class WebDialog extends Dialog {

    /**
     * Static and shared by every instance; setUpWebView gives it to each WebView so the page fills
     * its padded container.
     */
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    private static final String TAG = WebDialog.class.getSimpleName();
    private String mUrl;
    protected WebView mWebView;
    /**
     * Created in onCreate before the WebView starts loading, because the client's page callbacks
     * show and dismiss it.
     */
    private ProgressDialog mSpinner;
    private ImageView mCrossImage;
    private FrameLayout mContent;

    public WebDialog(Context context, String url) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mUrl = url;
    }

    /**
     * Builds the close image but leaves it invisible and outside the layout; onCreate reads its
     * drawable width to size the web view padding and adds the image afterwards. A tap calls
     * onCloseDialog.
     */
    private void createCrossImage() {
        mCrossImage = new ImageView(getContext());

        mCrossImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseDialog();
            }
        });

        Resources res = getContext().getResources();
        Drawable crossDrawable = res.getDrawable(R.drawable.close);
        mCrossImage.setImageDrawable(crossDrawable);
        mCrossImage.setVisibility(View.INVISIBLE);
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView(int margin) {
        LinearLayout webViewContainer = new LinearLayout(getContext());
        mWebView = new WebView(getContext());

        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(mUrl);
        mWebView.setLayoutParams(FILL);
        mWebView.setVisibility(View.INVISIBLE);

        webViewContainer.setPadding(margin, margin, margin, margin);
        webViewContainer.addView(mWebView);
        mContent.addView(webViewContainer);

        mWebView.getSettings().setSavePassword(false);
    }

    /**
     * Called when the close image is tapped. The base body is empty, so the dialog stays open
     * unless a subclass dismisses it.
     */
    protected void onCloseDialog() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSpinner = new ProgressDialog(getContext());
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage(getContext().getString(R.string.message_activity_title));

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContent = new FrameLayout(getContext());

        /**
         * Create the 'x' image, but don't add to the mContent layout yet
         * at this point, we only need to know its drawable width and height
         * to place the webview
         */
        createCrossImage();

        /**
         * Now we know 'x' drawable width and height,
         * layout the webview and add it the mContent layout
         */
        int crossWidth = mCrossImage.getDrawable().getIntrinsicWidth();
        setUpWebView(crossWidth / 2);

        /**
         * Finally add the 'x' image to the mContent layout and
         * add mContent to the Dialog view
         */
        mContent.addView(mCrossImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    protected void onPageFinished(WebView view, String url) {
    }

    protected void webViewOnPageStarted(WebView view, String url, Bitmap favicon) {

    }

    protected void webViewOnReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {

    }

    /**
     * Returning true tells the client the URL is handled and the WebView will not load it; false
     * leaves the choice to the default WebViewClient.
     */
    protected boolean webViewShouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mSpinner.dismiss();

            Timber.d(">> Dialog Page FINISHED " + url);

            // The frame's background is cleared and the page and close image are shown together,
            // only once a load has finished.
            mContent.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setVisibility(View.VISIBLE);
            mCrossImage.setVisibility(View.VISIBLE);

            WebDialog.this.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Timber.d(">> Dialog Page Start " + url);
            // Shown on every page start, including later navigations inside the dialog; the next
            // finish dismisses it.
            mSpinner.show();
            WebDialog.this.webViewOnPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            WebDialog.this.webViewOnReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            if (webViewShouldOverrideUrlLoading(view, url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

}
