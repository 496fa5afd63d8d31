/*
 * Shows the license page from AppInfo.getLicenseUrl in a WebView and copies each page title into
 * the toolbar. Before loading, it wipes the cookie store and sets the cookies CookieHelper returns
 * on one fixed host. Back steps through web history first, and the WebView is paused, resumed and
 * destroyed along with the activity.
 */
package com.ralsavik.login.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import app.network.api.AppInfo;
import app.live.login.R;
import app.di.AppComponent;
import app.support.CookieHelper;

@SuppressWarnings({"CanBeFinal", "ConstantConditions"})
public class TermsActivity extends LoginBaseActivity {

	// Assigned in setupWebView and set to null in onDestroy; back, pause and resume use it
	// unchecked, so onCreate must have run first.
	WebView webView;

	// Each received title replaces the toolbar title; the toolbar comes from the base class and
	// may be absent.
	private final WebChromeClient chromeClient = new WebChromeClient() {
		@Override public void onReceivedTitle(WebView webView, final String title) {
			super.onReceivedTitle(webView, title);
			final Toolbar toolbar = getToolbar();
			if (toolbar != null) {
				toolbar.setTitle(title);
			}
		}
	};

	// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
	// another app.
	private final WebViewClient webViewClient = new WebViewClient();

	private void setupWebView() {
		webView = findViewById(R.id.terms_web_view);
		final WebSettings webSettings = webView.getSettings();
		final CookieManager cookieManager = CookieManager.getInstance();

		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		configureMixedContent(webSettings);

		// Existing cookies are removed first, so only the CookieHelper set is present when the
		// page loads.
		cookieManager.removeAllCookie();
		cookieManager.setAcceptCookie(true);

		for (String cookie : CookieHelper.getCookies(this)) {
			cookieManager.setCookie("http://streamhub.example", cookie);
		}

		// The clients are set before loadUrl, so the first page's title is caught.
		webView.setWebViewClient(this.webViewClient);
		webView.setWebChromeClient(this.chromeClient);
		webView.loadUrl(AppInfo.getLicenseUrl());
	}

	private void configureMixedContent(WebSettings webSettings) {
		//Mixed content is forbidden starting from L API
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
	}

	public static void start(Context context) {
		context.startActivity(
			new Intent(context, TermsActivity.class)
		);
	}

	@Override
	public void onBackPressed() {
		// Back first walks the WebView's own history, and leaves the screen only when no earlier
		// page remains.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_terms);
		setupToolbar();
		setupWebView();
	}

	// Lifecycle methods

	@Override
	protected void onDestroy() {
		// Detaches the clients before destroy so that no callback reaches this activity
		// afterwards.
		webView.setWebChromeClient(null);
		webView.setWebViewClient(null);
		webView.destroy();
		webView = null;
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
		webView.onResume();
		super.onResume();
	}

	// Nothing to inject; the empty body only satisfies the abstract base method.
	@Override
	protected void injectDependencies(AppComponent appComponent, Application application) {

	}
}
