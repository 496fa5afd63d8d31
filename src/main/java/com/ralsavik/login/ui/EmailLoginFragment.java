/*
 * Hosts the email-and-password sign-in form. It inflates the layout, wires three tappable views,
 * and passes the typed credentials to an injected EmailLoginContract. The presenter answers
 * through the EmailLoginView methods to show loading, validation marks or toasts, or to finish the
 * host activity. The presenter field is filled by injectDependencies, so injection must happen
 * before any click reaches onLoginClick. Field text survives recreation through
 * onSaveInstanceState and restoreState under shared keys, and the email argument is used only on
 * first creation.
 */
package com.ralsavik.login.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.ApiError;
import com.ralsavik.login.presenter.EmailLoginContract;
import com.ralsavik.login.presenter.EmailLoginPresenter;
import com.ralsavik.login.presenter.EmailLoginView;

import app.live.login.R;
import app.di.AppComponent;
import app.di.LoginComponentImpl;
import app.di.LoginModule;
import app.di.NetworkModule;
import app.support.UiHelper;

public class EmailLoginFragment extends BaseAccountFragment implements EmailLoginView {

	public static final String TAG = EmailLoginFragment.class.getSimpleName();
	/**
	 * Key under which newInstance stores the caller's string and readArguments reads it back.
	 */
	private static final String ARG_EMAIL = "arg_email";

	/**
	 * Package-private so the members injector in this package can assign it; it is null until
	 * injection runs.
	 */
	EmailLoginContract presenter;
	/**
	 * This and the other view fields are assigned by findViews in onCreateView and are null before
	 * that.
	 */
	AppCompatEditText emailEditText;
	TextInputLayout emailLayout;
	AppCompatEditText passwordEditText;
	TextInputLayout passwordLayout;
	private Button loginButton;
	private TextView forgotPasswordText;
	private TextView signUpText;
	/**
	 * Holds the last dialog from showLoading; hideLoading and onDestroyView dismiss it but keep
	 * the reference.
	 */
	private ProgressDialog progressDialog;

	/**
	 * A null contact string ends up as an empty field, because Bundle.getString with a default
	 * also returns the default when a null value is stored.
	 */
	public static Fragment newInstance(final String contactString) {
		final Fragment fragment = new EmailLoginFragment();
		final Bundle args = new Bundle();
		args.putString(ARG_EMAIL, contactString);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Must run after findViews, since each listener is set on a view found there.
	 */
	private void bindClickListeners() {
		forgotPasswordText.setOnClickListener(view -> onForgotPasswordClick(view));
		loginButton.setOnClickListener(view -> onLoginClick(view));
		signUpText.setOnClickListener(view -> onSignUpClick(view));
	}

	/**
	 * Looks up views in the fragment_email_login layout; bindClickListeners, restoreState and
	 * readArguments all depend on these fields being set first.
	 */
	private void findViews(final View rootView) {
		emailEditText = rootView.findViewById(R.id.email_edit_text);
		emailLayout = rootView.findViewById(R.id.email_layout);
		passwordEditText = rootView.findViewById(R.id.password_edit_text);
		passwordLayout = rootView.findViewById(R.id.password_layout);
		forgotPasswordText = rootView.findViewById(R.id.forgot_password_text);
		loginButton = rootView.findViewById(R.id.login_button);
		signUpText = rootView.findViewById(R.id.sign_up_text);
	}

	/**
	 * Restores the two field texts that onSaveInstanceState saved under the same keys; on first
	 * creation the bundle is null and nothing changes.
	 */
	private void restoreState(final Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			emailEditText.setText(savedInstanceState.getCharSequence("field_name"));
			passwordEditText.setText(savedInstanceState.getCharSequence("field_password"));
		}
	}

	private void onForgotPasswordClick(final View view) {
		ForgotPasswordActivity.start(getActivity());
	}

	/**
	 * Passes the raw, untrimmed texts to the presenter, which decides validation; empty fields
	 * arrive as empty strings.
	 */
	private void onLoginClick(final View view) {
		presenter.login(
				emailEditText.getText().toString(),
				passwordEditText.getText().toString()
		);
	}

	private void onSignUpClick(final View view) {
		presenter.openSignUp();
	}

	private void readArguments() {
		final Bundle arguments = getArguments();
		if (arguments != null) {
			final String emailOrUserName = arguments.getString(ARG_EMAIL, "");
			emailEditText.setText(emailOrUserName);
		}
	}

	/**
	 * Hands the typed email back to the host under "extra_account_email" with result code 2, then
	 * finishes the host; when detached, getActivity is null and nothing happens.
	 */
	@Override
	public void returnForSignUp() {
		final Activity activity = getActivity();
		if (activity != null) {
			final Intent result = new Intent();
			result.putExtra(
					"extra_account_email",
					emailEditText.getText().toString()
			);
			activity.setResult(2, result);
			activity.finish();
		}
	}

	/**
	 * Shows a fixed error toast, or nothing when the fragment is detached.
	 */
	@Override
	public void showLoginError() {
		final Context context = getActivity();
		if (context != null) {
			UiHelper.showToast(
					context,
					context.getString(R.string.email_login_error)
			);
		}
	}

	/**
	 * Builds a new login component on each call, with this fragment as the LoginModule argument
	 * and a fresh NetworkModule; injecting is what sets presenter.
	 */
	@Override
	protected void injectDependencies(final AppComponent component) {
		LoginComponentImpl
				.builder()
				.setAppComponent(component)
				.setLoginModule(new LoginModule(this))
				.setNetworkModule(new NetworkModule())
				.build()
				.injectEmailLoginFragment(this);
	}

	/**
	 * Shows an indeterminate dialog (the true argument) with the loading title and message;
	 * getActivity is used unchecked, so the fragment must be attached when this runs.
	 */
	@Override
	public void showLoading() {
		final Context context = getActivity();
		final String title = context.getString(R.string.loading_title);
		final String description = context.getString(R.string.loading_message);
		progressDialog = ProgressDialog.show(
			context, title, description, true
		);
	}

	/**
	 * Does nothing if showLoading never ran; otherwise it dismisses the most recent dialog.
	 */
	@Override
	public void hideLoading() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void close() {
		final Activity activity = getActivity();
		if (activity != null) {
			activity.finish();
		}
	}

	/**
	 * Delegates the result handling to setAccountResult from the base class.
	 */
	@Override
	public void showAccount(final Account account) {
		setAccountResult(account);
	}

	@Override
	public View onCreateView(
		final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState
	) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_email_login, container, false);
		findViews(rootView);
		bindClickListeners();
		restoreState(savedInstanceState);
		// The argument value prefills the email field only on first creation, so restored email
		// text is kept.
		if (savedInstanceState == null) {
			readArguments();
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Dismisses any showing dialog before the view goes, so the dialog does not outlive the
		// fragment's view.
		hideLoading();
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// Saves both field texts under the keys that restoreState reads back.
		outState.putCharSequence("field_name", emailEditText.getText());
		outState.putCharSequence("field_password", passwordEditText.getText());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Marks each field named in the varargs: USERNAME_EMPTY marks the email field and PASSWORD
	 * marks the password field, while other values are ignored. For example, passing both marks
	 * both fields, and an empty call changes nothing. Errors already shown are not cleared here.
	 */
	@Override
	public void showValidationErrors(
		final EmailLoginPresenter.EmailLoginValidation... validations
	) {
		for (final EmailLoginPresenter.EmailLoginValidation validation : validations) {
			switch (validation) {
				case USERNAME_EMPTY:
					emailLayout.setErrorEnabled(true);
					emailEditText.setError(this.getActivity().getString(R.string.error_username_empty));
					break;
				case PASSWORD:
					passwordLayout.setErrorEnabled(true);
					passwordEditText.setError(this.getActivity().getString(R.string.error_password));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Toasts the default message that UiHelper builds for the error; a null error or a detached
	 * fragment shows nothing.
	 */
	@Override
	public void showApiError(final ApiError apiError) {
		final FragmentActivity activity = getActivity();
		if (apiError != null && activity != null) {
			UiHelper.showToast(
				activity,
				UiHelper.getDefaultErrorMessage(activity, apiError)
			);
		}
	}
}
