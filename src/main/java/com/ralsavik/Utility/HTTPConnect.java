/*
 * Runs one HTTP request through a TCHttpClient and stores the body, its text, the status code and
 * the error state in public fields for the caller to read. The request runs either as an AsyncTask
 * that reports to a Callback, or synchronously. The client and the request context share one
 * cookie store per instance, so cookies the server sets collect there and getCookies returns them.
 * AsyncTask runs only once per instance, so each request needs a new HTTPConnect.
 */
package com.ralsavik.Utility;

import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;

import com.ralsavik.base.utils.core.WebViewPackageUtils;

import timber.log.Timber;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HTTPConnect extends AsyncTask<String, Integer, HTTPConnect.Callback> {
    private CookieStore cookieStore;
    public Callback delegate = null;
    private boolean binarymode = false;
    private HttpContext localContext;
    /**
     * These flags are volatile because the worker writes them while the polling loop in
     * connectSynchronous reads them on another thread; finished is set on every outcome, isError
     * only on the failure paths of doInBackground.
     */
    public volatile Boolean isError = false;
    public volatile Boolean finished = false;
    public HttpResponse response;
    public TCHttpClient connection = null;
    /**
     * Holds the raw body bytes; in binary mode result stays empty and only this field holds the
     * body.
     */
    public byte[] resultdata = null;
    public HttpRequestBase urlrequest = null;
    public int statusCode;
    public String result = "";

    public interface Callback {
        void connectionDidFinish(HTTPConnect httpConnect);

        void connectionWillRedirect(HttpContext httpContext, HttpResponse httpResponse);
    }

    public HTTPConnect() {
        setupCookieStore();
        localContext = new BasicHttpContext();
        // Storing the cookie store in the context under this key makes each request read and write
        // the same cookies as the client.
        localContext.setAttribute("http.cookie-store", cookieStore);
    }

    /**
     * Seeds the store with two cookies that carry the current WebView package name and version, or
     * leaves it empty when no WebView package is found.
     */
    private void setupCookieStore() {
        this.cookieStore = new BasicCookieStore();
        PackageInfo webViewPackage = WebViewPackageUtils.currentWebViewPackage();
        if (webViewPackage != null) {
            BasicClientCookie webViewCookie = new BasicClientCookie("webview", webViewPackage.packageName);
            webViewCookie.setDomain("service.example");
            this.cookieStore.addCookie(webViewCookie);
            webViewCookie = new BasicClientCookie("webviewVersion", webViewPackage.versionName);
            webViewCookie.setDomain("service.example");
            this.cookieStore.addCookie(webViewCookie);
        }
    }

    public void cancel() {
        super.cancel(true);
    }

    public void connect(HttpRequestBase urlrequest, Callback delegate) {
        connect(urlrequest, delegate, 8);
    }

    public void connectSynchronous(HttpRequestBase urlrequest) {
        connectSynchronous(urlrequest, 8.5f);
    }

    @Override
    public void finalize() {
        try {
            super.finalize();
        } catch (Throwable th) {
            Timber.e(th);
        }
        // Cancels any running request when the instance is garbage collected.
        cancel();
        Timber.d("HTTP Melting...");
    }

    public List<Cookie> getCookies() {
        return this.cookieStore.getCookies();
    }

    /**
     * AsyncTask calls this instead of onPostExecute after a cancel, so the delegate is not
     * notified.
     */
    @Override
    public void onCancelled() {
        this.finished = Boolean.valueOf(true);
        this.connection = null;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(Callback result) {
        // The result parameter is ignored; the delegate field decides who is told, and the call
        // runs on the main thread.
        if (this.delegate != null) {
            this.delegate.connectionDidFinish(this);
        }
    }

    public void setBinaryMode() {
        this.binarymode = true;
    }

    public void connect(HttpRequestBase urlrequest, Callback delegate, int timeoutSeconds) {
        Timber.d("HTTPConnect Asynchronous Connection for " + urlrequest.getURI().toString());
        this.connection = new TCHttpClient(delegate);
        this.connection.setCookieStore(this.cookieStore);
        this.urlrequest = urlrequest;
        this.delegate = delegate;
        HttpParams httpParameters = this.connection.getParams();
        // Allows 3000 ms to connect, then timeoutSeconds per socket read, so the default of 8
        // gives 8000 ms.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSeconds * 1000);
        // Starts doInBackground on a worker thread; a second execute on the same instance throws
        // IllegalStateException.
        execute(new String[]{""});
    }

    public void connectSynchronous(HttpRequestBase urlrequest, float timeoutSeconds) {
        // This call stores no delegate, so no connectionDidFinish follows, and it sets only the
        // socket timeout, not the connect timeout.
        this.connection = new TCHttpClient(null);
        this.connection.setCookieStore(this.cookieStore);
        this.urlrequest = urlrequest;
        // The float is cut to whole seconds before scaling, so the default 8.5 gives 8000 ms.
        this.connection.getParams().setParameter("http.socket.timeout", ((int) timeoutSeconds) * 1000);
        Timber.d("HTTPConnect SYnchronous Connection for " + urlrequest.getURI().toString());
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread: run as a task and poll until it ends or 8 seconds pass
            execute(new String[]{""});
            long start = SystemClock.elapsedRealtime();
            // Returns after 8000 ms even if the request is still running, so callers must check
            // finished and isError; onPostExecute can't run until this loop releases the main
            // thread.
            while (this.isError.booleanValue() == Boolean.FALSE.booleanValue() && this.finished.booleanValue() == Boolean.FALSE.booleanValue() && SystemClock.elapsedRealtime() - start < 8000) {
                Timber.d(">>> LOOPER LOOP THREAD BLOCKING");
                SystemClock.sleep(100);
            }
            return;
        }
        // Off the main thread the request runs directly on the calling thread, and onPostExecute
        // is never called.
        doInBackground(new String[]{""});
    }

    @Override
    protected Callback doInBackground(String... params) {
        Timber.d("SHOWING CONN" + this.urlrequest);
        try {
            this.response = this.connection.execute(this.urlrequest, this.localContext);
        } catch (Exception e) {
            Timber.e(e, "SHOWING CONN1");
            this.isError = Boolean.valueOf(true);
            this.finished = Boolean.valueOf(true);
            return this.delegate;
        }
        // A cancel that arrives while the request was executing still counts as an error, not a
        // result.
        if (isCancelled()) {
            this.isError = Boolean.valueOf(true);
            this.finished = Boolean.valueOf(true);
            return this.delegate;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            this.response.getEntity().writeTo(out);
        } catch (Exception e) {
            Timber.e(e, "SHOWING CONN2");
            this.isError = Boolean.valueOf(true);
            this.finished = Boolean.valueOf(true);
            return this.delegate;
        }
        this.resultdata = out.toByteArray();
        // Binary mode skips text decoding; otherwise the bytes are read as UTF-8, with the
        // platform default charset as a fallback.
        if (this.binarymode) {
            this.result = "";
        } else {
            try {
                this.result = new String(this.resultdata, "utf-8");
            } catch (Exception e) {
                this.result = new String(this.resultdata);
            }
        }
        this.finished = Boolean.valueOf(true);
        // statusCode is set only on this success path, so on a new instance it stays 0 after any
        // error.
        this.statusCode = this.response.getStatusLine().getStatusCode();
        return this.delegate;
    }
}
