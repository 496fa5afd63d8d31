/*
 * Lets the user log in with an authorization code and passes the user's actions to an injected
 * LoginCodeContract presenter, which answers through the LoginCodeView methods here. The base
 * class's onCreate injects the presenter before onCreateView inflates the layout, binds the views
 * and attaches the click listeners. It then fills the field from saved state or from the code
 * given to newInstance. Submitting sends the field text to the presenter, which can answer with
 * loading, error, invalid-input, URL, account or close callbacks. The only state kept between
 * callbacks is the progress dialog, held from showLoading until hideLoading or view destruction.
 */
package com.ralsavik.login.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.core.login.R;
import app.di.AppComponent;
import app.di.LoginComponentImpl;
import app.di.LoginModule;
import app.di.NetworkModule;
import app.support.UiHelper;

import com.google.android.material.textfield.TextInputLayout;
import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.ApiError;
import com.ralsavik.login.presenter.LoginCodeContract;
import com.ralsavik.login.presenter.LoginCodeView;

public class AuthCodeFragment extends BaseAccountFragment implements LoginCodeView {

    public static final String TAG = AuthCodeFragment.class.getSimpleName();

    /**
     * Stores the code under "arg_auth_code" so restoreState can prefill the field on first
     * creation; a null code reads back as the "" default there.
     */
    public static Fragment newInstance(String authCode) {
        AuthCodeFragment f = new AuthCodeFragment();
        Bundle args = new Bundle();
        args.putString("arg_auth_code", authCode);
        f.setArguments(args);
        return f;
    }

    /**
     * Package-private so AuthCodeFragmentMembersInjector, in the same package, can assign it; the
     * click handlers call it directly.
     */
    LoginCodeContract presenter;

    AppCompatEditText codeField;
    TextInputLayout codeLayout;
    private TextView retryView;
    private Button submitButton;
    /**
     * Non-null only between showLoading and hideLoading; hideLoading clears it, so a second
     * hideLoading does nothing.
     */
    private ProgressDialog progressDialog;

    public AuthCodeFragment() {
    }

    private void setListeners() {
        retryView.setOnClickListener(this::onRetryClicked);
        submitButton.setOnClickListener(this::onSubmitClicked);
    }

    private void bindViews(View root) {
        codeField = root.findViewById(R.id.edit_auth_code);
        codeLayout = root.findViewById(R.id.layout_auth_code);
        retryView = root.findViewById(R.id.text_retry);
        submitButton = root.findViewById(R.id.button_auth_submit);
        // Called last because the listeners are attached to the views looked up just above.
        setListeners();
    }

    /**
     * Saved text wins over the argument, so a rotation keeps what the user typed instead of
     * resetting to the newInstance code; with neither present, the field stays as inflated.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            CharSequence code = savedInstanceState.getCharSequence("field_auth", "");
            codeField.setText(code);
        } else {
            Bundle args = getArguments();
            if (args != null) {
                codeField.setText(args.getString("arg_auth_code", ""));
            }
        }
    }

    private void onRetryClicked(View retry) {
        presenter.openHelpPage();
    }

    /**
     * Sends the raw field text unchanged; judging it is left to the presenter, which reports a bad
     * code through showInvalidInput.
     */
    private void onSubmitClicked(View submit) {
        presenter.sendLoginCode(codeField.getText().toString());
    }

    @Override
    public void showApiError(ApiError warning) {
        // Skipped when detached, as there is then no context to build the message or show the
        // toast.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            String message = UiHelper.getDefaultErrorMessage(activity, warning);
            UiHelper.showToast(activity, message);
        }
    }

    @Override
    public void openUrl(String authUrl) {
        // The presenter's URL is parsed and handed to whatever app handles ACTION_VIEW; nothing is
        // started when the fragment is detached.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl));
        Activity activity = getActivity();
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void injectDependencies(AppComponent dep) {
        // Builds a new login component on each call, with a LoginModule bound to this fragment as
        // the view, and uses it to fill the presenter field.
        LoginComponentImpl.builder()
                .setAppComponent(dep)
                .setLoginModule(new LoginModule(this))
                .setNetworkModule(new NetworkModule())
                .build()
                .injectLoginFragment(this);
    }

    @Override
    public void showLoading() {
        Context context = getActivity();
        if (context != null) {
            // A null result from createProgressDialog just means no dialog is shown, because of
            // the check below.
            progressDialog = UiHelper.createProgressDialog(context, context.getString(R.string.progress_login));
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    @Override
    public void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Dismisses any open dialog before the view goes away, so the dialog does not outlive the
        // screen it was shown over.
        hideLoading();
        super.onDestroyView();
    }

    @Override
    public void close() {
        Activity activity = getActivity();
        if (activity != null) {
            // Ends the whole host activity, not just this fragment.
            activity.finish();
        }
    }

    /**
     * The account is handed back to the caller via setAccountResult.
     */
    @Override
    public void showAccount(Account account) {
        setAccountResult(account);
    }

    @Override
    public void showInvalidInput() {
        // Turns on the layout's error slot, then puts the message on the field itself.
        codeLayout.setErrorEnabled(true);
        codeField.setError(getActivity().getString(R.string.error_auth_code_invalid));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_auth_code, container, false);
        bindViews(root);
        // Runs after bindViews because it writes into codeField.
        restoreState(savedInstanceState);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under "field_auth", the key restoreState reads back.
        outState.putCharSequence("field_auth", codeField.getText());
        super.onSaveInstanceState(outState);
    }
}
