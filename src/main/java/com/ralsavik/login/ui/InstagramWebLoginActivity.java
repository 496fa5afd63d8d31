/*
 * Runs an Instagram web login in a WebView and returns the authorization code found in the
 * redirect to the caller as a result extra. startForLink also passes an Account whose values are
 * written as cookies before the page loads. Cookies are cleared first, then LoginWebViewClient
 * shows a progress dialog during loads, extracts the code at the redirect URI, and posts an error
 * event and closes on a load error.
 */
package com.ralsavik.login.ui;

import timber.log.Timber;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsavik.domainmodule.model.Account;

import app.network.api.AppInfo;
import app.network.api.CommonUtils;
import app.base.login.LayoutIds;
import app.base.login.ViewIds;
import app.auth.instagram.InstagramAccessTokenEvent;
import app.auth.instagram.InstagramAuth;
import app.di.AppComponent;

public class InstagramWebLoginActivity extends LoginBaseActivity {

    WebView       webView;
    private ProgressDialog progressDialog;
    private String         url;

    private void findWebView() {
        webView = (WebView) findViewById(ViewIds.webView);
    }

    private void setCookie(CookieManager cookieManager, String name, String value) {
        // Sets the cookie on the https origin of AppInfo.host, scoped to a fixed parent domain and
        // the root path and marked secure.
        cookieManager.setCookie("https://" + AppInfo.host, name + "=" + value + "; domain=.livecast.example; path=/; secure");
    }

    private void configureWebView() {
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new LoginWebViewClient());

        // JavaScript and DOM storage are enabled for the login page, and form data saving is off
        // so that entered values are not kept by the WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSaveFormData(false);
        webView.loadUrl(url);
    }

    public static void start(Activity activity, String url, int requestCode) {
        Intent intent = new Intent(activity, InstagramWebLoginActivity.class);
        intent.putExtra("url", url);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Instagramの連携用
     */
    public static void startForLink(Activity activity, String url, int requestCode, boolean isLink, Account account) {
        Intent intent = new Intent(activity, InstagramWebLoginActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isLink", isLink);
        intent.putExtra("account", account);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityWebLogin);

        findWebView();

        progressDialog = new ProgressDialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage("Loading...");

        // getExtras is assumed non-null; both start methods put "url", so it is present when the
        // screen is launched through them.
        url = getIntent().getExtras().getString("url");

        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // Clears every stored cookie before the page loads, so cookies from an earlier session do
        // not reach this login and only the ones set below are present.
        cookieManager.removeAllCookie();

        // 連携用の場合
        if (getIntent().getExtras().getBoolean("isLink", false)) {
            Account account = (Account) getIntent().getSerializableExtra("account");

            setCookie(cookieManager, "tc_id", account.getUserid());
            // The value is "dev-" followed by the hex digest of getDevsalt, getSsid and a fixed
            // string, joined in that order.
            setCookie(cookieManager, "tc_ss", "dev-" + CommonUtils.digestToHex(String.format("%s%s%s", account.getDevsalt(), account.getSsid(), "SALT_PLACEHOLDER")));

            setCookie(cookieManager, "hl", CommonUtils.getLanguageCode());
            setCookie(cookieManager, "version", CommonUtils.getAppVersionName(this));
            setCookie(cookieManager, "appid", AppInfo.appName);
            setCookie(cookieManager, "fromdevice", "1");
            setCookie(cookieManager, "notifyid", CommonUtils.getStoredOrDeviceId(this));
        }

        configureWebView();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed while the window still exists, and the field is nulled so that
        // any later client callback skips it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = null;
        webView.stopLoading();

        // Detaching the client before destroy stops callbacks from reaching this finished
        // activity.
        webView.setWebViewClient(null);
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            hideKeyboard();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    /**
     * Drives the progress dialog from page load events and turns specific navigations into results
     * or restarts.
     */
    private class LoginWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Timber.d("onPageFinished URL: " + url);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Timber.d("Loading URL: " + url);
            super.onPageStarted(view, url, favicon);

            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Timber.d("Page error: " + description);
            super.onReceivedError(view, errorCode, description, failingUrl);

            // No result is set before finish, so the caller receives the default RESULT_CANCELED
            // and learns of the error only through the posted event.
            InstagramAccessTokenEvent.postError(description);
            finish();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // query and fragment may carry the auth code, so they are not logged
            Timber.d("Redirecting URL " + url.split("[?#]")[0]);
            if (url.startsWith(InstagramAuth.redirectUri)) {
                // Takes the text after the first '=' and cuts it at the next '&' or '#', whatever
                // the parameter's name: for redirectUri + "?code=abc&state=x" the split gives
                // "abc&state", and the code is "abc".
                String[] urls = url.split("=");

                // When the URL has no '=', no result is set and the activity stays open, but
                // returning true still stops the WebView from loading the redirect.
                if (urls.length > 1) {
                    String code = urls[1].split("[&#]")[0];

                    Intent intent = new Intent();
                    intent.putExtra("extra_instagram_auth_code", code);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

                return true;
            } else if (url.equals("https://www.instagram.com/")) {

                // Landing on the bare Instagram home page restarts the flow from the start URL
                // that was saved in onCreate.
                view.loadUrl(InstagramWebLoginActivity.this.url);
                return true;
            }

            return false;
        }
    }

    @Override
    protected void injectDependencies(AppComponent applicationComponent, Application application) {
    }
}
