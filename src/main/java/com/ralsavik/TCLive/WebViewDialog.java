/*
 * Wraps a WebView and a close button in an AlertDialog. open sets the title to the URL, starts
 * loading and shows the dialog, and the title becomes the page title once each page finishes.
 * Links load inside the same WebView, and both the close button and any dismissal go through
 * close().
 */
package com.ralsavik.TCLive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import timber.log.Timber;
public class WebViewDialog
{
    AlertDialog.Builder dialogBuilder;
    /**
     * Null until open() runs; close() and onPageFinished dereference it.
     */
    AlertDialog    dialog;
    View           dialogView;
    WebView        webView;
    Button         closeButton;

    public WebViewDialog(BaseApplication in_app, OverlayViewController context)
    {
        LayoutInflater factory = LayoutInflater.from(context);
        dialogView = factory.inflate(R.layout.webview, null);
        closeButton = dialogView.findViewById(R.id.Close);
        webView = dialogView.findViewById(R.id.WebArea);

        WebSettings ws = webView.getSettings();

        ws.setSavePassword(false);
        ws.setSaveFormData(false);
        ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(false);
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);

        configureSettings(ws);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, third-party cookies are accepted for this WebView.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        final WebView outerWebView = webView;

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Timber.d("Loaded " + url);
                dialog.setTitle(view.getTitle());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView v, String url)
            {
                super.shouldOverrideUrlLoading(v, url);

                // Clicked links are loaded in this same WebView, and returning true stops any
                // external handling.
                outerWebView.loadUrl(url);
                return true;
            }
        });

        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);

        //close button
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                close();
            }
        });

        dialogBuilder.setView(dialogView);
    }

    /**
     * On API 21 and above, pages may load mixed HTTP and HTTPS content in compatibility mode.
     */
    private void configureSettings(WebSettings webSettings) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    public void close()
    {
        webView.stopLoading();
        dialog.dismiss();
    }

    /**
     * The URL serves as the title until onPageFinished replaces it. A new dialog is created on
     * each call, and its dismiss listener routes through close().
     */
    public void open(String url)
    {
        dialogBuilder.setTitle(url);
        webView.loadUrl(url);
        dialog = dialogBuilder.show();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            public void onDismiss(DialogInterface dialoginterface)
            {
                close();
            }
        });
    }
}
