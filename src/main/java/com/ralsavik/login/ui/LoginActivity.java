/*
 * Sign-in chooser screen. Each button goes either to the SocialLoginContract presenter or straight
 * to a provider SDK, and the presenter answers through the SocialLoginView methods. Those open the
 * email, sign-up, terms or Instagram screens, or end the screen with an account result. Facebook
 * results arrive through a CallbackManager fed from onActivityResult, Twitter sessions and errors
 * arrive as event bus posts, and the presenter gets the first chance at every sub-screen result.
 * The static launching flag blocks a second start until onCreate clears it.
 */
package com.ralsavik.login.ui;

import timber.log.Timber;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.ApiError;
import com.ralsavik.login.presenter.SocialLoginContract;
import com.ralsavik.login.presenter.SocialLoginPresenter;
import com.ralsavik.login.presenter.SocialLoginView;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;

import app.network.api.AppInfo;
import app.live.login.R;
import app.api.AuthServiceImpl;
import app.di.AppComponent;
import app.di.LoginComponentImpl;
import app.di.LoginModule;
import app.di.NetworkModule;
import app.events.ApiErrorHolder;
import app.events.FacebookAccessTokenEvent;
import app.events.LogoutEvent;
import app.events.TwitterErrorEvent;
import app.events.TwitterSessionEvent;
import app.support.PermissionHelper;
import app.support.TwitterLogin;
import app.support.UiHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows provider selection screen to login with one of the social networks.
 */
public class LoginActivity extends LoginBaseActivity implements SocialLoginView {

	/**
	 * Shared by all instances: start and startWithAuthCode set it and onCreate clears it, so a
	 * second start before the activity is created is ignored.
	 */
	public static boolean launching;
	/**
	 * Set by injection, like presenter; onActivityResult checks it for null before use.
	 */
	TwitterLogin snsLoginHelper;
	SocialLoginContract presenter;
	/**
	 * Created in setupFacebookLogin; onActivityResult forwards results to it so that the
	 * registered Facebook callback fires.
	 */
	private CallbackManager callbackManager;
	private Button facebookLoginButton;
	private Button emailLoginButton;
	private Button instagramLoginButton;
	private Button twitterLoginButton;
	private Button signUpButton;
	private ProgressDialog progressDialog;
	private TextView termsText;

	public static void start(final Activity activity, final int requestCode) {
		if (!launching) {
			launching = true;
			activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
		}
	}

	/**
	 * Puts the code under "extra_auth_code"; on first creation, onCreate launches
	 * AuthCodeLoginActivity with it under request code 9001.
	 */
	public static void startWithAuthCode(
		final Activity activity, final int requestCode, final String authCode
	) {
		if (!launching) {
			launching = true;
			final Intent intent = new Intent(activity, LoginActivity.class);
			intent.putExtra("extra_auth_code", authCode);
			activity.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Requests the permissions needed by the live app.
	 */
	private void configureWindow() {
		// Called from onCreate only when AppInfo.isLiveApp is true.
		PermissionHelper.checkPermissions(LoginActivity.this, true);
	}

	private void showProgressDialog() {
		// The dialog is built again after each hideProgressDialog, which dismisses it and drops
		// the reference.
		if (progressDialog == null) {
			final String message = getString(R.string.loading_message);
			progressDialog = UiHelper.createProgressDialog(this, message);
			// createProgressDialog may return null; the field then stays null, and the next call
			// tries to build a dialog again.
			if (progressDialog != null) {
				progressDialog.show();
			}
		}
	}

	/**
	 * Clearing the reference lets showProgressDialog build a new dialog next time; a second call
	 * does nothing.
	 */
	private void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Turns off the up arrow that the base setContentView turns on, so it must run after
	 * setContentView.
	 */
	private void hideActionBarTitle() {
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(false);
		}
	}

	/**
	 * Create a Facebook callback manager and set the login callback
	 */
	private void setupFacebookLogin() {
		// The manager receives nothing unless onActivityResult passes results to it.
		callbackManager = CallbackManager.Factory.create();
		final LoginManager loginManager = LoginManager.getInstance();
		final List<String> permissions = SocialLoginPresenter.FACEBOOK_PERMISSIONS;
		loginManager.registerCallback(
				callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onError(final FacebookException exception) {
						// Hides any dialog shown when the result came back, and toasts the SDK's
						// message.
						hideProgressDialog();
						UiHelper.showToast(LoginActivity.this, exception.getMessage());
					}

					@Override
					public void onSuccess(LoginResult loginResult) {
						// Passes the token string and its expiry in epoch milliseconds to the
						// presenter, then posts the token on the event bus.
						final AccessToken token = loginResult.getAccessToken();
						presenter.loginWithFacebookToken(token.getToken(), token.getExpires().getTime());
						FacebookAccessTokenEvent.post(token);
					}

					@Override
					public void onCancel() {
					}
				}
		);
		// The listener captures the login manager and the permission list taken from
		// SocialLoginPresenter.FACEBOOK_PERMISSIONS.
		facebookLoginButton.setOnClickListener(
				view -> onFacebookLoginClick(loginManager, permissions, view)
		);
	}

	private void bindClickListeners() {
		termsText.setOnClickListener(view -> onTermsClick(view));
		signUpButton.setOnClickListener(view -> onSignUpClick(view));
		emailLoginButton.setOnClickListener(view -> onEmailLoginClick(view));
		instagramLoginButton.setOnClickListener(view -> onInstagramLoginClick(view));
		twitterLoginButton.setOnClickListener(view -> onTwitterLoginClick(view));
	}

	/**
	 * Turns off all-caps on four provider buttons so their labels show as written; when
	 * AppInfo.appType is "tclive", the logo image is replaced if the layout has one.
	 */
	private void findViews() {
		facebookLoginButton = findViewById(R.id.facebook_login_button);
		emailLoginButton = findViewById(R.id.email_login_button);
		twitterLoginButton = findViewById(R.id.twitch_login_button);
		final ViewGroup snsLoginContainer = findViewById(R.id.sns_login_container);
		termsText = findViewById(R.id.terms_text);
		signUpButton = findViewById(R.id.sign_up_button);
		instagramLoginButton = findViewById(R.id.instagram_login_button);

		twitterLoginButton.setAllCaps(false);
		facebookLoginButton.setAllCaps(false);
		instagramLoginButton.setAllCaps(false);
		emailLoginButton.setAllCaps(false);

		if ("tclive".equals(AppInfo.appType)) {
			final ImageView imageView = findViewById(R.id.logo_image);
			if (imageView != null) {
				imageView.setImageDrawable(
					ContextCompat.getDrawable(this, R.drawable.login_logo)
				);
			}
		}
	}

	/**
	 * Unlike start, this does not touch the launching flag.
	 */
	public static Intent createIntent(final Context context) {
		return new Intent(context, LoginActivity.class);
	}

	/**
	 * The login result returns through onActivityResult to callbackManager and then to the
	 * callback registered in setupFacebookLogin.
	 */
	private void onFacebookLoginClick(final LoginManager loginManager, final List<String> permissions, final View view) {
		loginManager.logInWithReadPermissions(this, permissions);
	}

	private void onTermsClick(final View view) {
		presenter.openTerms();
	}

	private void onSignUpClick(final View view) {
		presenter.openSignUp();
	}

	private void onEmailLoginClick(final View view) {
		presenter.openEmailLogin();
	}

	private void onInstagramLoginClick(final View view) {
		presenter.loginWithInstagram();
	}

	/**
	 * Completion is handled in onActivityResult, which forwards to the helper's auth client.
	 */
	private void onTwitterLoginClick(final View view) {
		snsLoginHelper.login(this);
	}

	private void onEmailLoginRetry(final View view) {
		presenter.openEmailLogin();
	}

	/**
	 * Hands the signed-in account back under "extra_account", and copies "userData" and
	 * "extra_callbackurl" from the launching intent into the result. Missing extras are left out
	 * rather than put as null.
	 */
	private void setResultWithUserData(final Account account) {
		final Intent result = new Intent();
		result.putExtra("extra_account", account);
		final Intent intent = getIntent();
		if (intent != null) {
			final Parcelable userData = intent.getParcelableExtra("userData");
			if (userData != null) {
				result.putExtra("userData", userData);
			}
			final String callbackUrl = intent.getStringExtra("extra_callbackurl");
			if (callbackUrl != null) {
				result.putExtra("extra_callbackurl", callbackUrl);
			}
		}
		setResult(RESULT_OK, result);
	}

	/**
	 * Ends the flow: hides the dialog, sets RESULT_OK with the account and the copied extras, and
	 * finishes.
	 */
	@Override
	public void showAccount(final Account account) {
		Timber.d(toString());
		hideProgressDialog();
		setResultWithUserData(account);
		finish();
	}

	@Override
	public void showInstagramLogin() {
		// Opens the web sign-in with the URL from buildAuthUrl(FALSE) under request code 3; its
		// result is offered to the presenter first in onActivityResult.
		InstagramWebLoginActivity.start(
				this, AuthServiceImpl.buildAuthUrl(Boolean.FALSE), 3
		);
	}

	@Override
	public void showLoginError() {
		hideProgressDialog();
		// Appends a fixed suffix to the localized failure message.
		UiHelper.showToast(this, getString(R.string.login_failed) + ":StreamHub");
	}

	@Override
	public void showSignUp() {
		// Opens account creation with an empty username under request code 4, the same code that
		// showCreateAccountPrompt uses.
		CreateAccountActivity.start(this, "", 4);
	}

	@Override
	protected void injectDependencies(
		final AppComponent component, final Application application
	) {
		// Runs from the base onCreate before this class's onCreate body, so presenter and
		// snsLoginHelper are set by the time the body uses them.
		LoginComponentImpl
			.builder()
			.setAppComponent(component)
			.setLoginModule(new LoginModule(this))
			.setNetworkModule(new NetworkModule())
			.build()
			.injectLoginActivity(this);
	}

	@Override
	public void showTerms() {
		TermsActivity.start(this);
	}

	@Override
	public void showEmailLoginPrompt(final String userEmail) {
		// Both email paths use request code 2; showEmailLogin differs only in passing an empty
		// email.
		EmailLoginActivity.start(this, userEmail, 2);
	}

	@Override
	public void showEmailLogin() {
		EmailLoginActivity.start(this, "", 2);
	}

	@Override
	public void showCreateAccountPrompt(final String username) {
		CreateAccountActivity.start(this, username, 4);
	}

	@Override
	protected void onActivityResult(
		final int requestCode, final int resultCode, final Intent data
	) {
		super.onActivityResult(requestCode, resultCode, data);

		// When the presenter returns true, the result is consumed and neither SDK sees it.
		if (presenter.handleActivityResult(requestCode, resultCode, data)) {
			return;
		}

		if (snsLoginHelper != null) {
			// Any RESULT_OK that reaches this point shows the dialog before an SDK processes the
			// result; showAccount, the error paths or onDestroy hide it later.
			if (resultCode == RESULT_OK) {
				showProgressDialog();
			}

			snsLoginHelper.getAuthClient().onActivityResult(requestCode, resultCode, data);
		}

		if (callbackManager != null) {
			// Runs after the Twitter client whenever both are present, so both receive the same
			// result.
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The base onCreate performs dependency injection here.
		super.onCreate(savedInstanceState);

		// Prevent double launch
		launching = false;

		// Receive login events from the event bus
		EventBus.getDefault().register(this);

		// This goes through the base override, which also finds the toolbar and enables the up
		// arrow.
		setContentView(R.layout.activity_login);
		emailLoginButton = findViewById(R.id.email_login_button);
		emailLoginButton.setOnClickListener(view -> onEmailLoginRetry(view));

		setupToolbar();
		findViews();
		bindClickListeners();
		// Needs facebookLoginButton from findViews, so it must follow it.
		setupFacebookLogin();
		hideActionBarTitle();

		// Paired with presenter.onStop in onDestroy.
		presenter.onStart();
		if (AppInfo.isLiveApp()) {
			configureWindow();
		}

		final Intent intent = getIntent();
		final String authCode = intent.getStringExtra("extra_auth_code");
		// The null saved-state check keeps a recreated activity from launching the auth code
		// screen again.
		if (authCode != null && savedInstanceState == null) {
			AuthCodeLoginActivity.startWithAuthCode(this, 9001, authCode);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_login, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Disable event bus
		EventBus.getDefault().unregister(this);
		// Ends the presenter work started by onStart in onCreate.
		presenter.onStop();
		// Dismisses the dialog so it does not outlive the activity's window.
		hideProgressDialog();
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final TwitterSessionEvent event) {
		// Forwards the token, secret, user name and user id to the presenter.
		final TwitterSession session = event.getSession();
		final TwitterAuthToken authToken = session.getAuthToken();
		presenter.loginWithTwitter(
				authToken.token,
				authToken.secret,
				session.getUserName(),
				session.getUserId()
		);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int id = item.getItemId();

		// Both branches still fall through to the super call.
		if (id == android.R.id.home) {
			finish();
		} else if (id == R.id.menu_auth_code) {
			AuthCodeLoginActivity.start(this, 9001);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(
		final int requestCode, final String[] permissions, final int[] grantResults
	) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// For request code 99, the toast shows when no result came back, or when the first
		// permission is denied in the live app. Because && binds tighter than ||, an empty result
		// shows the toast in any app.
		if (requestCode == 99) {
			if (
				grantResults.length <= 0 ||
				grantResults[0] != PackageManager.PERMISSION_GRANTED &&
				AppInfo.isLiveApp()
			) {
				UiHelper.showToast(this, getString(R.string.permission_denied));
			}
		}
	}

	@Override
	public void showInstagramLoginError() {
		hideProgressDialog();
		UiHelper.showToast(this, getString(R.string.login_error_message));
	}

	@Override
	public void showApiError(final ApiError apiError) {
		// Reads the error's code and message, so the error must be non-null; the toast text looks
		// like "Error(<code>)" followed by the message on a new line.
		hideProgressDialog();
		UiHelper.showToast(
			this, "Error(" + apiError.getCode() + ")\n" + apiError.getMessage()
		);
	}

	// Handler for Twitter
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final TwitterErrorEvent event) {
		// Logs the exception and reuses the generic login error toast.
		Timber.e(event.exception);
		showLoginError();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(LogoutEvent event) {
		// Shows the dialog, which stays up until one of the paths that hide it runs.
		showProgressDialog();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ApiErrorHolder holder) {
		// Null holders are ignored; the MAIN thread mode lets the dialog and toast calls run here.
		if (holder != null) {
			hideProgressDialog();
			showApiError(holder.getError());
		}
	}
}
