/*
 * Hosts an information page in a WebView inside an activity started for result, with back,
 * forward, reload and stop buttons on a toolbar. On the first onResume, loadInformationPage either
 * loads buildPageUrl directly or, when no device salt is stored, first posts a
 * devicesecureredirect command, saves the salt from the redirect header, copies the response
 * cookies into the WebView's CookieManager and only then loads the page. InfoWebViewClient decides
 * where each navigation goes: video resources open in an external player, some links leave the
 * app, and the rest load in place. Page scripts call back through JsObj, registered as
 * "infodialog", to send stamp and frame choices to the server, switch fullscreen chrome and finish
 * with a result. currentPageUrl is written by the client callbacks and read by the bridge methods,
 * which use it to accept calls only from service hosts.
 */
package com.ralsavik.TCLive;

import timber.log.Timber;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsavik.TCLive.activity.BaseActivity;
import com.ralsavik.Utility.HTTPConnect;
import com.ralsavik.Utility.Stdlib;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.protocol.HttpContext;

public class InformationViewController extends BaseActivity {

	/**
	 * Set on the first onResume so loadInformationPage runs once per activity instance, not again
	 * after returning from the background.
	 */
	boolean started = false;
	private ValueCallback<Uri> uploadCallbackUri;
	/**
	 * Pending file-chooser callback; onShowFileChooser and onActivityResult each hand it a value
	 * (null on cancel or failure) before clearing it.
	 */
	private ValueCallback<Uri[]> uploadCallbackUris;

	@BindView(R.id.WebArea)
	WebView mWebView;

	@BindView(R.id.ToolBarLayout)
	View bottomBarLayout;

	@BindView(R.id.Back)
	ImageButton mButtonBack;
	@BindView(R.id.Forward)
	ImageButton mButtonForward;
	@BindView(R.id.Reload) ImageButton mButtonReload;
	@BindView(R.id.Stop) ImageButton mButtonStop;
	@BindView(R.id.ProgressIcon) ProgressBar mProgressIcon;

	BaseApplication app;
	/**
	 * Page path or absolute URL from the "page" extra; null makes buildPageUrl use the default
	 * user info page.
	 */
	String pageUrl;
	/**
	 * Holds the request in progress; each new request replaces it.
	 */
	HTTPConnect connection;
	/**
	 * volatile because WebViewClient callbacks write it on the UI thread while JavascriptInterface
	 * methods read it on the WebView's bridge thread.
	 */
	private volatile String currentPageUrl;

	private void hideProgress() {
		mProgressIcon.setVisibility(View.INVISIBLE);
	}

	/**
	 * True only when the last started or finished page's host is the support server or the site
	 * host, or a subdomain of either; a null URL or a URL with no host, such as about:blank, gives
	 * false.
	 */
	private boolean isServicePage() {
		String url = currentPageUrl;
		if (url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		// Formatting the URL format with an empty path yields the site's base URL, whose host is
		// the second allowed domain.
		String pageHost = Uri.parse(String.format(Locale.US, Stdlib.TWITCASTING_URL_FORMAT(), "")).getHost();
		return matchesHost(host, Stdlib.SUPPORT_SERVER()) || matchesHost(host, pageHost);
	}

	private static boolean matchesHost(String host, String base) {
		if (base == null || base.length() == 0) {
			return false;
		}
		String h = host.toLowerCase(Locale.US);
		String b = base.toLowerCase(Locale.US);
		return h.equals(b) || h.endsWith("." + b);
	}

	private void onBackClick(View v) {
		mWebView.goBack();
	}

	private void onForwardClick(View v) {
		mWebView.goForward();
	}

	private void onReloadClick(View v) {
		mWebView.reload();
	}

	private void onStopClick(View v) {
		mWebView.stopLoading();
	}

	private void openInBrowser(String url, String userAgent,
							   String contentDisposition, String mimetype,
							   long contentLength) {
		Intent myIntent = new Intent(Intent.ACTION_VIEW);
		myIntent.setData(Uri.parse(url));
		startActivity(myIntent);
	}

	private class InfoWebViewClient extends WebViewClient {

		@Override
		public void onLoadResource(WebView view, String url) {
			Timber.d("URI = " + url);
			// A resource counts as video when it ends in .mp4, or is on the support server with a
			// path such as /download/123 or /downloadvideo/45; such resources open in an external
			// player instead of loading in the page.
			if (url.endsWith(".mp4") || (url.contains(Stdlib.SUPPORT_SERVER()) && url.matches(".*/download[a-z]*/[0-9]+.*"))) {
				Uri pth = Uri.parse(url);
				Intent myIntent = new Intent(Intent.ACTION_VIEW, pth);
				myIntent.setDataAndType(pth, "video/*");
				// resolveActivity checks that a player exists first, so when none is installed a
				// toast is shown instead of an exception.
				if (myIntent.resolveActivity(getPackageManager()) != null) {
					startActivity(myIntent);
				} else {
					Toast.makeText(view.getContext(), getString(R.string.external_apps_error_not_found), Toast.LENGTH_SHORT).show();
				}
			} else {
				super.onLoadResource(view, url);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Recorded at start so isServicePage already reflects the new page before its scripts
			// can call the bridge.
			currentPageUrl = url;
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			currentPageUrl = url;
			CookieManager cookieManager = CookieManager.getInstance();
			// Only cookie names are logged; splitting at the first '=' drops the values.
			String cookie = cookieManager.getCookie(url);
			if (cookie != null) {
				Timber.d("getCookie for : " + url);
				for (String cl : cookie.split(";")) {
					Timber.d("cookie : " + cl.trim().split("=", 2)[0]);
				}
			}
			// Polls the page's player state and reports fullscreen changes to the app
			view.loadUrl(
					"javascript:var a = function() {"
							+ "var isFullScreen = document.getElementsByClassName('player-is-fullscreen').length == 1;"
							+ "if (isFullScreen) {"
							+ "window.infodialog.onFullScreen();"
							+ "} else {"
							+ "window.infodialog.onDefaultScreen();"
							+ "}"
							+ "};"
							+ "setInterval(a, 300);");

			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			super.shouldOverrideUrlLoading(view, url);
			Timber.d("CLICK + " + url);
			// about:close is how the page asks to close the dialog with RESULT_OK.
			if (url.equals("about:close")) {
				Timber.d("CLOSING DIALOG ");
				closeWithResult();
				return true;
			}

			// Returning false lets WebView load blank pages itself, including any URL that merely
			// contains about:blank.
			if (url.contains("about:blank")) {
				return false;
			}

			// A tcviewer link opens the viewer app when getApplicationInfo finds the package named
			// in tcl_appname; otherwise it throws and the catch opens the redirect page instead.
			// Either way the link is consumed.
			if (url.startsWith("tcviewer://")) {
				final String tcl_appname = "com.ralsavik.TCViewer";
				PackageManager pm = getPackageManager();
				try{
					pm.getApplicationInfo(tcl_appname, 0);
					Uri pth = Uri.parse(url);
					Intent myIntent = new Intent(Intent.ACTION_VIEW, pth);
					startActivity(myIntent);
				}catch(Exception e){
					// Viewer app is not installed: open the download redirect page instead
					String uri = "http://" + Stdlib.SUPPORT_SERVER() + "/mredirect.php?app=TCLiveAndroid&ver="+Stdlib.getVersion()+"&dev=Android";
					Intent myIntent = new Intent(Intent.ACTION_VIEW);
					myIntent.setData(Uri.parse(uri));
					startActivity(myIntent);
				}
				return true;
			}

			final Uri uri = Uri.parse(url);
			final String scheme = uri.getScheme();
			final String host = uri.getHost();

			if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(host) || scheme.equals("rtsp") ||
					(!scheme.equals("https") && !host.contains(Stdlib.SUPPORT_SERVER()) && !host.contains("tumblr.com"))) {
				Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(myIntent);
				} catch (ActivityNotFoundException e) {}
				return true;
			}
			// Loading here and returning true, rather than returning false, lets onPageLoading
			// update the toolbar and show the progress indicator.
			view.loadUrl(url);
			onPageLoading();

			return true;
		}
	}

	public class JsObj implements JavascriptCallback {

		private InformationViewController owner;

		public JsObj(InformationViewController owner) {
			this.owner = owner;
		}

		private void showDefaultScreen() {
			bottomBarLayout.setVisibility(View.VISIBLE);
			getSupportActionBar().show();
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		/**
		 * Fullscreen hides the toolbar and the action bar and keeps the screen on;
		 * showDefaultScreen reverses all three.
		 */
		private void showFullScreen() {
			bottomBarLayout.setVisibility(View.GONE);
			getSupportActionBar().hide();
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		/**
		 * Ignored unless the current page is a service page. An empty stampURL closes the activity
		 * without a server call; otherwise selectstamp is posted with the oid, and the activity
		 * closes only if the request succeeds, so a failure leaves the page open.
		 */
		@JavascriptInterface
		public void stamp(String stampURL, String oid) {
			if (!isServicePage()) {
				return;
			}
			if (stampURL.length() == 0) {
				finish();
			} else {
				HttpPost post = Stdlib.createCommandURLRequest(app.getCurrentUserId(), app.getSocialId(), "selectstamp", stampURL, String.format(Locale.US, "oid=%s", oid), app.getSessionToken());
				connection = new HTTPConnect();
				connection.connect(post, new HTTPConnect.Callback() {
					@Override
					public void connectionDidFinish(HTTPConnect conn) {
						if (!conn.isError) {
							finish();
						}
					}

					@Override
					public void connectionWillRedirect(HttpContext context,
													   HttpResponse response) {
					}
				});
			}
		}

		/**
		 * Guarded like stamp. The chosen frame goes back to the caller in the "frame" extra: an
		 * empty string for an empty frameURL, otherwise the server's response after a successful
		 * selectframe request.
		 */
		@JavascriptInterface
		public void frame(String frameURL, String fid) {
			if (!isServicePage()) {
				return;
			}
			if (frameURL.length() == 0) {
				Intent intent = new Intent();
				intent.putExtra("frame", "");
				// setResult must come before finish, or the caller does not receive the extra.
				owner.setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				HttpPost post = Stdlib.createCommandURLRequest(app.getCurrentUserId(), app.getSocialId(), "selectframe", frameURL, String.format(Locale.US, "fid=%s", fid), app.getSessionToken());
				connection = new HTTPConnect();
				connection.connect(post, new HTTPConnect.Callback() {
					@Override
					public void connectionDidFinish(HTTPConnect conn) {
						if (!conn.isError) {
							String fr = conn.result;
							Intent intent = new Intent();
							intent.putExtra("frame", fr);
							owner.setResult(Activity.RESULT_OK, intent);
							finish();

							Timber.d("PUT EXTRA FRAME WITH URL >>>>>> " + fr);
						}
					}

					@Override
					public void connectionWillRedirect(HttpContext context, HttpResponse response) {

					}
				});
			}
		}

		/**
		 * The injected script calls this or onDefaultScreen every 300 ms, so both must cope with
		 * being called again and again with the same state.
		 */
		@JavascriptInterface
		public void onFullScreen() {
			runOnUiThread(() -> showFullScreen());
		}

		@JavascriptInterface
		public void onDefaultScreen() {
			runOnUiThread(() -> showDefaultScreen());
		}

		/**
		 * Lets the page end the dialog with RESULT_OK, just as navigating to about:close does.
		 */
		@JavascriptInterface
		public void close() {
			owner.closeWithResult();
		}
	}

	final class MyWebChromeClient extends WebChromeClient {

		/**
		 * Alerts are logged and confirmed at once, so no dialog appears and the script carries on.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
								 final JsResult result) {
			Timber.d("JS " + message);
			result.confirm();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Only full progress counts as loaded; values below 100 change nothing.
			if (newProgress == 100) {
				onPageLoaded();
			}
		}

		/**
		 * Any earlier pending callback is first answered with null so it is not left waiting.
		 * Returning true tells WebView the request was taken, so the catch below must answer the
		 * callback itself.
		 */
		@TargetApi(21)
		@Override
		public boolean onShowFileChooser(WebView webView,
										 ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams) {
			if (uploadCallbackUris != null) {
				uploadCallbackUris.onReceiveValue(null);
			}
			uploadCallbackUris = uploadMsg;

			try {
				// onActivityResult uses this same request code to send the result back to the
				// callback.
				startActivityForResult(fileChooserParams.createIntent(),
						11234);
			} catch (ActivityNotFoundException e) {
				Timber.d("ActivityNotFoundException for fileChoose");
				uploadCallbackUris.onReceiveValue(null);
				uploadCallbackUris = null;
			}

			return true;
		}
	}

	/**
	 * Starts the activity for result so the caller receives RESULT_OK and, for frame choices, the
	 * "frame" extra; the slide-up animation pairs with the slide-down in finish.
	 */
	public static void startInformation(Activity activity, String pageUrl,
										int request) {
		final Intent intent = new Intent(activity,
				InformationViewController.class);
		if (pageUrl != null) {
			intent.putExtra("page", pageUrl);
		}
		activity.startActivityForResult(intent, request);
		activity.overridePendingTransition(R.anim.slideup, 0);

	}

	/**
	 * While a page loads, navigation and reload are off and stop is on; onPageLoaded restores them
	 * when progress reaches 100.
	 */
	public void onPageLoading() {
		mButtonBack.setEnabled(false);
		mButtonForward.setEnabled(false);
		mButtonStop.setEnabled(true);
		mButtonReload.setEnabled(false);

		showProgressAsync();
	}

	public void closeWithResult() {
		setResult(Activity.RESULT_OK);
		this.finish();
	}

	/**
	 * Defaults to muserinfo.php for the current user. An absolute http or https pageUrl is
	 * returned unchanged; a relative one, or the default, gets query parameters appended and is
	 * then placed into the site URL format. For example "help.php" becomes
	 * "help.php?d=...&app=TCLiveAndroid&version=...&ln=..." inside that format.
	 */
	public String buildPageUrl() {
		String pageUrl = "muserinfo.php?tuser=" + app.getCurrentUserId()
				+ "&tuserid=" + app.getSocialId();

		if (this.pageUrl != null) {
			String protocol = Stdlib.stringByMatching(this.pageUrl,
					"^(http[s]?://)");

			Timber.d("protocol get " + protocol);
			// An absolute URL is used as it is
			if (protocol != null && protocol.length() > 4) {
				pageUrl = this.pageUrl;

				Timber.d("result page " + pageUrl);

				return pageUrl;
			}

			pageUrl = this.pageUrl;

		}

		// Picks the separator so the new parameters extend any existing query: "a.php?x=1" gets
		// "&", while "a.php" gets "?".
		pageUrl += pageUrl.contains("?") ? "&" : "?";

		pageUrl += "d=" + Stdlib.timeIntervalSince1970();

		pageUrl += "&app=TCLiveAndroid" + "&version=" + Stdlib.getVersion()
				+ "&ln=" + Stdlib.getLanguage();

		pageUrl = String.format(Locale.US, Stdlib.TWITCASTING_URL_FORMAT(), pageUrl);

		return pageUrl;
	}

	public void hideProgressAsync() {
		runOnUiThread(() -> hideProgress());
	}

	/**
	 * Every finish path, including those from the bridge, plays the slide-down exit animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.slidedown);
	}

	@TargetApi(21)
	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {

		// Handles only the chooser's request code while a callback is pending; anything else goes
		// to the superclass.
		if (aRequestCode == 11234
				&& (uploadCallbackUri != null || uploadCallbackUris != null)) {
			if (uploadCallbackUris != null) {
				Timber.d("FILE CHOOSED + "
						+ uploadCallbackUris);
				// parseResult gives null when the chooser is cancelled, and that null is passed on
				// so the page learns nothing was chosen.
				Uri[] uris = WebChromeClient.FileChooserParams
						.parseResult(aResultCode, aData);

				uploadCallbackUris.onReceiveValue(uris);
				uploadCallbackUris = null;
			} else if (uploadCallbackUri != null) {

				Timber.d("FILE CHOOSED + "
						+ uploadCallbackUri);
				Uri uri = null;

				// The single-URI path passes null unless the result is OK and carries data.
				if (aData != null&& aResultCode == RESULT_OK) {
					uri = aData.getData();
				}
				uploadCallbackUri.onReceiveValue(uri);
				uploadCallbackUri = null;
			}
		} else {
			super.onActivityResult(aRequestCode, aResultCode, aData);
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_view);
		ButterKnife.bind(this);

		app = getBaseApp();

		// The CookieSyncManager instance must exist before onPause and onResume call getInstance.
		CookieSyncManager.createInstance(mWebView.getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		// Session cookies are removed on each creation, so the page starts without earlier session
		// cookies; persistent cookies remain.
		cookieManager.removeSessionCookie();

		mButtonBack.setOnClickListener(v -> onBackClick(v));
		mButtonForward.setOnClickListener(v -> onForwardClick(v));
		mButtonReload.setOnClickListener(v -> onReloadClick(v));
		mButtonStop.setOnClickListener(v -> onStopClick(v));


		final WebSettings webSetting = mWebView.getSettings();
		webSetting.setSavePassword(false);
		webSetting.setSaveFormData(false);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setSupportZoom(false);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setUseWideViewPort(true);
		configureMixedContent(webSetting);

		mWebView.setWebViewClient(new InfoWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());
		// ARGB value giving a partly transparent white background.
		mWebView.setBackgroundColor(Color.parseColor("#AFFFFFFF"));
		mWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength)
				-> openInBrowser (url, userAgent, contentDisposition, mimetype, contentLength));
		// The name must match window.infodialog, which the injected script and the page use.
		mWebView.addJavascriptInterface(new JsObj(this), "infodialog");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
		}
		// Reset, then filled from the "page" extra; a missing or empty extra leaves the default
		// page.
		pageUrl = null;
		Intent intent = getIntent();

		try {
			String setPgUrl = intent.getStringExtra("page");
			if (setPgUrl != null && setPgUrl.length() > 0) {
				setPage(setPgUrl);
			}

		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves through web history while there is any; only when the history is empty does
		// the key reach the activity and close it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A new "page" extra only replaces pageUrl; it takes effect the next time buildPageUrl runs,
	 * because loadInformationPage runs only once.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		try {
			String setPgUrl = intent.getStringExtra("page");
			if (setPgUrl != null && setPgUrl.length() > 0) {
				setPage(setPgUrl);
			}

		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		System.gc();
		// Cookie syncing stops while paused and restarts in onResume.
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CookieSyncManager.getInstance().startSync();
		// Loading waits for onResume rather than onCreate, and started keeps later resumes from
		// reloading.
		if (!started) {
			started = true;
			loadInformationPage();
		}
	}

	private void loadInformationPage() {

		// An empty device salt means cookies must be fetched first: devicesecureredirect is posted
		// with the built page URL, and the WebView loads only after that request finishes.
		if (app.userSession.getDevSalt().length() == 0) {
			Timber.d(">>> DEVICE LOAD COOKIE");
			final String pageUrl = buildPageUrl();

			String postData = String.format(Locale.US,
							"noredir=1&withsalt=1&mode=%s", "android");

			HttpPost post = Stdlib.createCommandURLRequest(
					app.getCurrentUserId(),
					app.getSocialId(),
					"devicesecureredirect",
					pageUrl,
					postData,
					app.getSessionToken());

			app.userSession.saveAccount();

			this.connection = new HTTPConnect();
			this.connection.connect(post, new HTTPConnect.Callback() {

				@Override
				public void connectionWillRedirect(HttpContext context,
												   HttpResponse response) {

					// The salt comes in the X-Devsalt header of the redirect response and is saved
					// at once, so later loads take the direct branch.
					if (response != null) {
						Header header = response.getFirstHeader("X-Devsalt");
						if (header != null) {
							String saltValue = header.getValue();
							app.userSession.setDevSalt(saltValue);
							app.userSession.saveAccount();

						}

					}
				}

				@Override
				public void connectionDidFinish(HTTPConnect conn) {
					// A status below 400 counts as success: existing support-server cookies are
					// expired, the response cookies are copied in, and the page loads only for a
					// status below 300, so a 3xx stores cookies but loads nothing.
					if (!conn.isError && conn.statusCode < 400) {

						List<Cookie> cookies = conn.getCookies();
						CookieManager cookieManager = CookieManager
								.getInstance();

						Timber.d("COOKIES ARE SET = "
								+ (cookieManager.getCookie(Stdlib
								.SUPPORT_SERVER()) != null));

						String getCoo = cookieManager.getCookie(Stdlib
								.SUPPORT_SERVER());
						if (getCoo != null) {

							// Expire every cookie currently stored for the support server
							String[] cookielist = getCoo.split("[;\\s]+");
							// The stored cookie string is split on semicolons and whitespace, so
							// "a=1; b=2" gives "a=1" and "b=2"; each part is written back with the
							// domain and a past expiry date so the CookieManager drops it.
							for (int i = 0; i < cookielist.length; i++) {
								String coo = cookielist[i];

								coo += ";domain=."
										+ Stdlib.SUPPORT_SERVER()
										+ ";expires=Thu, 1-Jan-1995 00:00:00 GMT";
								cookieManager.setCookie(
										Stdlib.SUPPORT_SERVER(),
										coo);
								Timber.d("COOKIE = REMOVE = " + cookielist[i].split("=", 2)[0]);
							}
						}

						if (cookies != null) {
							for (int i = 0; i < cookies.size(); i++) {

								Cookie cookie = cookies.get(i);
								// Builds a Set-Cookie style string. An expires field is added only
								// when the cookie has an expiry date, formatted in GMT as cookie
								// headers require; cookies without one stay session cookies.
								String cokstr = cookie.getName() + "="
										+ cookie.getValue() + "; domain="
										+ cookie.getDomain() + ";";

								if (cookie.getExpiryDate() != null) {
									SimpleDateFormat sdf = new SimpleDateFormat(
											"EEE, dd MMM yyyy HH:mm:ss 'GMT'",
											Locale.US);
									sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
									cokstr += "expires="
											+ sdf.format(cookie.getExpiryDate())
											+ ";";
								}
								Timber.d("COOKIE " + cookie.getName());
								cookieManager.setCookie(
										Stdlib.SUPPORT_SERVER(),
										cokstr);

								// Syncing after each cookie stores it before the WebView loads the
								// page.
								CookieSyncManager.getInstance().sync();
							}

						}

						app.userSession.saveAccount();

						if (conn.statusCode < 300) {

							final String inpage = buildPageUrl();

							Timber.d("---- %" + inpage);
							mWebView.loadUrl(inpage);
							onPageLoading();

						}
					} else {
						// On failure a message page, built locally with the status code in its
						// text, is shown under the site's base URL.
						Locale usloc = Locale.US;

						String data = Stdlib.getWebPageWithMessage(String
								.format(usloc, getString(R.string.could_not_load_information),
										conn.statusCode));
						mWebView.loadDataWithBaseURL(String.format(
										usloc,
										Stdlib.TWITCASTING_URL_FORMAT(), ""),
								data, "text/html", "utf-8", null);
					}
					// Cleared once the request has finished, whatever the outcome.
					connection = null;

				}
			});

		} else {
			Timber.d(">> COOKIE IS FRESH");

			app.userSession.saveAccount();
			final String pageUrl = buildPageUrl();

			mWebView.loadUrl(pageUrl);

		}

		// The title shows the loading text until onPageLoaded replaces it with the page title.
		setPageTitle(getString(R.string.loading___));

	}

	private void configureMixedContent(WebSettings webSettings) {
		// Compatibility mode lets a secure page load some insecure subresources; before Lollipop
		// this setting is not applied.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.gc();
		Timber.d("STATE STOP");
		// Hides the progress indicator so it does not remain visible after the activity stops.
		hideProgressAsync();
	}

	public BaseApplication getBaseApp() {
		return (BaseApplication) getApplication();
	}

	public void setPage(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public void setPageTitle(String title) {
		setTitle(title);
	}

	public void showProgressAsync() {
		runOnUiThread(() -> showProgress());
	}

	private void showProgress() {
		mProgressIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs when progress reaches 100. It enables back and forward according to the history, turns
	 * reload on and stop off, and shows the page title.
	 */
	public void onPageLoaded() {

		Timber.d("R.string.load_happened");

		mButtonBack.setEnabled(mWebView.canGoBack());
		mButtonForward.setEnabled(mWebView.canGoForward());
		mButtonStop.setEnabled(false);
		mButtonReload.setEnabled(true);

		hideProgressAsync();
		setPageTitle(mWebView.getTitle());
	}
}
