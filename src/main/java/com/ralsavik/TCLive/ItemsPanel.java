/*
 * Drives a WebView that shows an items page for a target user. loadItems picks a fast JavaScript
 * refresh when the page loaded within the last hour, a direct load when a device salt is stored,
 * or else a devicesecureredirect command request. That request's cookies and X-Devsalt header are
 * stored before the result is rendered. A null lastLoadTime forces a full load, and connection
 * acts as a busy flag. showLoading installs the client whose first onPageFinished triggers the
 * initial loadItems.
 */
package com.ralsavik.TCLive;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsavik.Utility.HTTPConnect;
import com.ralsavik.Utility.Stdlib;

import timber.log.Timber;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.protocol.HttpContext;

public class ItemsPanel
{
    WebView        webView;
    Activity       activity;
    /**
     * Flag read by isVisible and toggle; hide changes only this flag.
     */
    boolean        visible;
    /**
     * Non-null only while the redirect request is pending.
     */
    HTTPConnect    connection;
    boolean        pageLoaded;
    /**
     * Null forces the next loadItems to do a full load rather than the JavaScript refresh.
     */
    Date           lastLoadTime;
    BaseApplication app;
    /**
     * While null, loadItems does nothing.
     */
    String         targetUser;
    /**
     * Ensures onPageFinished triggers loadItems only once, on the first finished page.
     */
    boolean        initialLoadDone;

    public ItemsPanel(WebView view, BaseApplication in_app, Activity in_activity)
    {
        app             = in_app;
        activity        = in_activity;
        this.webView         = view;
        connection      = null;
        this.visible         = true;
        pageLoaded      = false;
        this.lastLoadTime    = new Date();
        targetUser      = null;
        initialLoadDone = false;
    }

    public void loadItems()
    {
        // ユーザが実行中の場合は二重起動しない
        if (connection != null) {
            return;
        }

        if (targetUser == null) {
            return; // user not set
        }

        // The query carries the user, the current epoch-seconds value, an app name and the
        // version, wrapped in the URL format.
        String itemSearchPages = String.format(Locale.US, "mshowitemsv4.php?tuser=%s&d=%d&app=%s&version=%s", targetUser, Stdlib.timeIntervalSince1970(), "TCLiveAndroid", Stdlib.getVersion());
        String fullURL = String.format(Locale.US, Stdlib.TWITCASTING_URL_FORMAT(), itemSearchPages);

        // ページがすでにロードされていて前回のロード後1時間以内なら詳細を読み込まずJavascriptだけで更新
        if (pageLoaded && this.lastLoadTime != null && Stdlib.timeIntervalSinceNow(this.lastLoadTime) > -3600.0f) {

            String loadString = String.format(Locale.US, "javascript:updateItems('%s')", targetUser);
            webView.loadUrl(loadString);

            Timber.d("LOAD FAST %@ %" + loadString);
            return;
        }

        // Load directly when a salt is stored, else go through devicesecureredirect
        if (app.userSession.getDevSalt().length() != 0) {
            app.userSession.saveAccount();

            webView.loadUrl(fullURL);

            this.lastLoadTime = new Date();
        } else {
            // Asks the server for the target URL through a command request with noredir=1 and
            // withsalt=1.
            HttpPost request = Stdlib.createCommandURLRequest(app.getCurrentUserId(), app.getSocialId(), "devicesecureredirect", fullURL, "noredir=1&withsalt=1", app.getSessionToken());

            connection  = new HTTPConnect();
            this.lastLoadTime = new Date();

            app.userSession.saveAccount();

            connection.connect(request, new HTTPConnect.Callback() {
                @Override
                public void connectionDidFinish(HTTPConnect inConnection) {

                    // Each response cookie is copied into the WebView cookie store under the
                    // support server, so the WebView sends it on later loads.
                    List<Cookie> cookies = inConnection.getCookies();
                    CookieManager mgr = CookieManager.getInstance();
                    if (cookies != null) {
                        for (int i=0;i < cookies.size();i++) {
                            Cookie cookie = cookies.get(i);
                            String cookie_data = String.format("%s=%s; domain=%s", cookie.getName(), cookie.getValue(), cookie.getDomain());
                            Timber.d("COOKIE " + cookie.getName());

                            mgr.setCookie(Stdlib.SUPPORT_SERVER(), cookie_data);
                            CookieSyncManager.getInstance().sync();
                        }
                    }

                    onItemsLoaded(inConnection);
                }

                @Override
                public void connectionWillRedirect(HttpContext context, HttpResponse response) {
                    // A salt received during a redirect is saved at once, so later loads can take
                    // the direct path.
                    if (response != null) {
                        Header header = response.getFirstHeader("X-Devsalt");
                        if (header != null) {
                            String devsalt = header.getValue();

                            app.userSession.setDevSalt(devsalt);
                            app.userSession.saveAccount();
                        }
                    }
                }
            });
        }
    }

    /**
     * An error or a status of 400 or more renders an error page containing the status code.
     * Otherwise any X-Devsalt header is saved and the page is marked loaded. A status below 300
     * renders the body with the site base URL.
     */
    public void onItemsLoaded(HTTPConnect connection)
    {
        if (connection.isError || connection.statusCode >= 400) {
            String error_page = Stdlib.getWebPageWithMessageShort(String.format(Locale.US,
                    app.getString(R.string.could_not_load_items), connection.statusCode));

            webView.loadData(error_page, "text/html", "utf-8");
        }
        else {
            Header[] session_headers = connection.response.getHeaders("X-Devsalt");
            if (session_headers != null && session_headers.length > 0) {
                String devsalt = session_headers[0].getValue();
                app.userSession.setDevSalt(devsalt);
            }

            app.userSession.saveAccount();
            pageLoaded = true;
            this.lastLoadTime = new Date();

            if (connection.statusCode < 300) {
                String baseURL = String.format(Locale.US, Stdlib.TWITCASTING_URL_FORMAT(), "");
                webView.loadDataWithBaseURL(baseURL, connection.result, "text/html", "utf-8", null);
            }
            else {
                // Both are cleared before retrying: loadItems returns at once while connection is
                // set, and a null time skips the fast path.
                this.connection = null;
                this.lastLoadTime = null;
                loadItems();
                return;
            }
        }
        this.connection = null;
    }

    public void hide(int animationType)
    {
        visible = false;
    }

    public void show(int animationType)
    {
        Timber.d("*********>>>>> SHOWING");

        this.loadItems();

        // loadItems has already started by this point; the WebView is made visible afterwards.
        webView.setVisibility(View.VISIBLE);
        this.onDetach();
        visible = true;
    }

    /**
     * Configures the WebView, installs the client and shows a placeholder page. Clearing
     * lastLoadTime makes the next loadItems a full load.
     */
    public void showLoading(int animationType)
    {
        this.onDetach();
        hide(0);

        WebSettings ws = webView.getSettings();
        ws.setSavePassword(false);
        ws.setSaveFormData(false);
        ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(false);
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);

        webView.setWebViewClient(new ItemsWebViewClient());

        webView.setBackgroundColor(0xffffffff);
        webView.loadData("<html><body, #fff;'><h2>Loading...</h2></body></html>", "text/html", "utf-8");

        this.lastLoadTime = null;
        new Handler();
    }

    private class ItemsWebViewClient extends WebViewClient {
        /**
         * Logs only cookie names; the first finished page, normally the placeholder, kicks off the
         * first item load.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            CookieManager cookies = CookieManager.getInstance();
            String val = cookies.getCookie(url);
            if (val != null) {
                Timber.d("getCookie for : " + url);
                String[] data = val.split(";");
                for (String cookie_data : data) {
                    Timber.d("cookie : " + cookie_data.trim().split("=", 2)[0]);
                }
            }

            if (!initialLoadDone) {
                initialLoadDone = true;
                loadItems();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading (WebView view, String url)
        {
            Timber.d("CLICK + " + url);

            Intent i = new Intent(activity, InformationViewController.class);
            i.putExtra("page", url);

            activity.startActivityForResult(i, 6);
            activity.overridePendingTransition(R.anim.slideup, 0);

            return true;
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return true;
        }
    }


    public void onDetach()
    {
    }

    public Boolean isVisible()
    {
        return this.visible;
    }

    /**
     * Only a change of user clears lastLoadTime, so setting the same user keeps the fast refresh
     * available.
     */
    public void setTargetUser(String user)
    {
        if (this.targetUser == null || !this.targetUser.equals(user)) {
            this.targetUser = user;
            Timber.d("Target User Reset");
            // target changed so force reload
            this.lastLoadTime = null;
        }
    }

    public void toggle()
    {
        if (visible == false) {
            show(0);
        }
        else {
            hide(0);
        }
    }

    public void refresh()
    {
        this.loadItems();
    }
}
