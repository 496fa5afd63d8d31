/*
 * Drives an animation page inside a WebView. init sets the view up for JavaScript, exposes JsObj
 * to the page as androidobject, and starts load. load fetches the page over HTTP and, on a 2xx
 * status, injects the returned HTML with the site root as its base URL. If a failure comes before
 * any successful load, it tries again after five seconds. The page reports its current frame
 * through JsObj.setFrame and getFrame returns it, while runScript and showFrameItem run JavaScript
 * in the loaded page.
 */
package com.ralsavik.TCLive.Model;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.ralsavik.TCLive.JavascriptCallback;
import com.ralsavik.Utility.HTTPConnect;
import com.ralsavik.Utility.Stdlib;

import timber.log.Timber;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HttpContext;

public class TCAnimationManager
{
    WebView webView;
    /**
     * Stops a second request from starting while one is in flight; it is cleared as soon as the
     * request finishes, whatever the outcome.
     */
    boolean loading = false;
    /**
     * Becomes true after the first successful injection; from then on, failed reloads no longer
     * schedule a retry.
     */
    boolean loaded = false;
    /**
     * Holds the last value the page passed to JsObj.setFrame; it stays empty until the page calls
     * it.
     */
    private String frame = "";

    public String getFrame()
    {
        return frame;
    }

    @SuppressLint("JavascriptInterface")
    public void init(WebView w)
    {
        webView = w;
        WebSettings settings = w.getSettings();
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        // Page scripts reach JsObj under the global name androidobject, and only methods marked
        // @JavascriptInterface can be called.
        webView.addJavascriptInterface(new JsObj(this), "androidobject");

        webView.setBackgroundColor(0x00000000);

        load();

        Timber.d("ANIMATION WEB PAGE LOADED <<<<<");
    }

    public void load()
    {
        if (loading)
        {
            return;
        }
        loading = true;
        HTTPConnect c = new HTTPConnect();
        // Puts the page name and query into the site URL pattern, with the device language passed
        // as hl.
        HttpGet post = new HttpGet(String.format(Stdlib.TWITCASTING_URL_FORMAT(), "mwebanimation.php?mode=android&hl=" + Stdlib.getLanguage() + "&appid=YOUR_APP_ID"));
        c.connect(post, new HTTPConnect.Callback()
        {
            @Override
            public void connectionDidFinish(HTTPConnect sender) {
                loading = false;
                // The HTML loads only when the error flag is clear and the status is 2xx; using
                // the site root as base URL lets relative links in the page resolve.
                if (!sender.isError && sender.statusCode >= 200 && sender.statusCode < 300)
                {
                    webView.loadDataWithBaseURL(String.format(Locale.US, Stdlib.TWITCASTING_URL_FORMAT(), ""), sender.result, "text/html", "utf-8", null);
                    loaded = true;
                }
                else if (!sender.isError && sender.statusCode <= 304)
                {
                    // A status outside 2xx but at most 304, with no error flag, ends here without
                    // a retry.
                    return;
                }
                else if (!loaded)
                {
                    //reload timer
                    final Timer timer = new Timer(true);
                    // The Handler is created on the thread running this callback, so the retried
                    // load runs on that thread and not on the timer's daemon thread.
                    final android.os.Handler handler = new android.os.Handler();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Each timer fires once and is then cancelled; if this attempt also
                            // fails, load makes a new one.
                            timer.cancel();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    load();
                                }
                            });
                        }
                    }, 5000);
                }
            }

            @Override
            public void connectionWillRedirect(HttpContext context, HttpResponse response)
            {
            }
        });
    }

    public void runScript(String script, Boolean isApplied)
    {
        if (isApplied)
        {
            // Loading a javascript: URL runs the script in the current page; nothing happens when
            // isApplied is false.
            String jStr = String.format(Locale.US, "javascript:%s", script);
            webView.loadUrl(jStr);
        }
    }

    public void showFrameItem(String id)
    {
        // The id goes between single quotes exactly as given, so it is expected to hold no quote
        // or backslash.
        String jStr = "javascript:frameitem('" + id + "')";
        webView.loadUrl(jStr);
    }

    public void reload()
    {
        load();
    }

    public class JsObj implements JavascriptCallback
    {
        /**
         * Because JsObj is an inner class, it writes to the frame field of the manager that
         * created it.
         */
        public JsObj(TCAnimationManager mgr)
        {
        }

        @JavascriptInterface
        public void setFrame(String idles)
        {
            // The WebView calls this from page JavaScript on a background thread, not the UI
            // thread.
            frame = idles;
        }

    }

    // WebChromeClient subclass handles UI-related calls
    public class MyWebChromeClient extends WebChromeClient {
        /**
         * The requested estimatedSize is ignored, and every quota request gets the same fixed
         * answer.
         */
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                                            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // grant a 5 MB quota
            quotaUpdater.updateQuota(5 * 1024 * 1024);
        }
    }


}
