/*
 * Runs a web sign-in in a WebView and returns the authorization code. start passes the URL as the
 * "url" extra, onCreate loads it with a mobile user agent, and LoginWebViewClient watches each
 * navigation. When a navigation reaches YouTubeAuth.redirectUri with a code and a matching state
 * parameter, the code is set under "extra_youTube_auth_code" with RESULT_OK and the screen
 * finishes. A page error posts its description through YouTubeAccessTokenEvent and closes the
 * screen, and a progress dialog covers each page load.
 */
package com.ralsavik.login.ui;

import timber.log.Timber;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.live.login.R;
import app.di.AppComponent;
import app.auth.youtube.YouTubeAuth;
import app.auth.youtube.YouTubeAccessTokenEvent;

public class YouTubeWebLoginActivity extends LoginBaseActivity {

	/**
	 * The starting URL; its state parameter is compared with the state of each redirect.
	 */
	private String url;
	private ProgressDialog progressDialog;
	WebView webView;

	private void findWebView() {
		webView = findViewById(R.id.youtube_web_view);
	}

	private void setupWebView() {
		webView.getSettings().getUserAgentString();
		webView.getSettings().setUserAgentString(getUserAgent());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		// The custom client lets shouldOverrideUrlLoading catch the redirect.
		webView.setWebViewClient(new LoginWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSaveFormData(false);

		// url must be set before this call; onCreate reads it from the intent first.
		webView.loadUrl(url);
	}

	public static void start(
		final Activity activity, final String url, final int requestCode
	) {
		final Intent intent = new Intent(activity, YouTubeWebLoginActivity.class);
		intent.putExtra("url", url);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Returns the user agent that imitates Android smartphones.
	 */
	private String getUserAgent() {
		// Picks one of two fixed mobile browser strings depending on whether the SDK level is at
		// least Lollipop.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return "Mozilla/5.0 (Linux; Android 8.0.0;) AppleWebKit/537.36 " +
				"(KHTML, like Gecko) Version/4.0 Chrome/62.0.3202.84 Mobile " +
				"Safari/537.36";
		} else {
			return "Mozilla/5.0 (Android; Mobile; rv:30.0) Gecko/30.0 Firefox/30.0";
		}
	}

	// Lifecycle methods

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_youtube_web_login);
		findWebView();

		// Built once here; the client shows it on each page start and dismisses it on each page
		// finish.
		progressDialog = new ProgressDialog(this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage("Loading...");
		// getExtras is read unchecked, so the intent must carry extras, as start provides; a
		// missing "url" key gives null.
		url = getIntent().getExtras().getString("url");

		setupWebView();

		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeAllCookie();
	}

	@Override
	protected void onDestroy() {
		// Dismisses only a showing dialog, so the dialog's window does not leak.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		// Stops loading and detaches the client before destroy, so no late callback calls finish
		// or touches the dialog.
		webView.stopLoading();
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

	@Override
	protected void injectDependencies(AppComponent appComponent, Application application) {

	}

	private class LoginWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Timber.d("onPageFinished URL: " + url);
			// Dismisses the dialog after each finished page, including redirects that did load.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
			Timber.d("Loading URL: " + url);
			super.onPageStarted(view, url, favicon);

			if (progressDialog != null) {
				progressDialog.show();
			}
		}

		@Override
		public void onReceivedError(
				WebView view, final int errorCode, final String description, final String failingUrl
		) {
			Timber.d("Page error: " + description);
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Posts the error text as the event payload and finishes without setting a result, so
			// the caller receives RESULT_CANCELED.
			YouTubeAccessTokenEvent.post(description);
			finish();
		}

		@Override
		public boolean shouldOverrideUrlLoading(
				final WebView view, final String url
		) {
			// The authorization code is left out of the log
			Timber.d("Redirecting URL " + url.split("code=")[0]);

			// Redirect URLs are never loaded in the WebView. The code is the decoded value of the
			// "code" query parameter; for example, "...?code=abc&scope=x" yields "abc".
			if (url.startsWith(YouTubeAuth.redirectUri)) {
				// urls.length > 1 only checks that "code=" occurs. TextUtils.equals treats two
				// nulls as equal, so a start URL without state matches a redirect without state;
				// with state=s1 on the start URL, only a redirect carrying state=s1 passes.
				String[] urls = url.split("code=");

				// A redirect without "code=", or without the state that the request sent, is still
				// consumed, but the screen stays open.
				if (urls.length > 1 && android.text.TextUtils.equals(
						Uri.parse(YouTubeWebLoginActivity.this.url).getQueryParameter("state"), Uri.parse(url).getQueryParameter("state"))) {
					String authCode = Uri.parse(url).getQueryParameter("code");
					final Intent result = new Intent();
					result.putExtra("extra_youTube_auth_code", authCode);
					setResult(RESULT_OK, result);
					YouTubeWebLoginActivity.this.finish();
				}

				return true;
			}

			// Any URL outside the redirect prefix loads in the WebView as usual.
			return false;
		}
	}
}
