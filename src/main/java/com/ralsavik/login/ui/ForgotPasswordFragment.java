/*
 * Takes an email address for a password reset and hands it to an injected ForgotPasswordContract
 * presenter, which reports back through the ForgotPasswordView callbacks. onCreateView only
 * inflates the layout, binds the email field, submit button and back link, and wires their
 * listeners. The presenter drives a progress dialog with showLoading and hideLoading and marks the
 * field on a validation error. It also toasts a refused reset or a sent mail and can finish the
 * host activity.
 */
package com.ralsavik.login.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.ralsavik.domainmodule.model.ApiError;
import com.ralsavik.login.presenter.ForgotPasswordContract;
import com.ralsavik.login.presenter.ForgotPasswordPresenter;
import com.ralsavik.login.presenter.ForgotPasswordView;

public class ForgotPasswordFragment extends BaseAccountFragment implements ForgotPasswordView {

    public static final String TAG = ForgotPasswordFragment.class.getSimpleName();

    /**
     * Takes no arguments, so the email field always starts as laid out.
     */
    public static Fragment newInstance() {
        return new ForgotPasswordFragment();
    }

    ForgotPasswordContract presenter;

    AppCompatEditText emailField;
    TextInputLayout emailLayout;

    private Button submitButton;
    private TextView backView;
    private ProgressDialog progressDialog;

    public ForgotPasswordFragment() {
    }

    private void setListeners() {
        submitButton.setOnClickListener(this::onSubmitClicked);
        backView.setOnClickListener(this::onBackClicked);
    }

    private void bindViews(View root) {
        emailField = root.findViewById(R.id.edit_forgot_email);
        emailLayout = root.findViewById(R.id.layout_forgot_email);
        submitButton = root.findViewById(R.id.button_submit);
        backView = root.findViewById(R.id.text_back);
    }

    private void onSubmitClicked(View submit) {
        presenter.requestPasswordReset(emailField.getText().toString());
    }

    private void onBackClicked(View backButton) {
        // Leaves the back action to the presenter; this fragment finishes the activity only when
        // close is called.
        presenter.onBackPressed();
    }

    /**
     * The presenter calls this with the error of a refused reset; nothing is shown once the
     * fragment is detached.
     */
    @Override
    public void showResetFailed(ApiError warning) {
        FragmentActivity activity = getActivity();
        if (activity != null && warning != null) {
            String message = UiHelper.getDefaultErrorMessage(activity, warning);
            UiHelper.showToast(activity, message);
        }

    }

    @Override
    public void showValidationError(ForgotPasswordPresenter.ResetPasswordValidation validation) {
        emailLayout.setErrorEnabled(true);
        emailField.setError(getActivity().getString(R.string.error_reset_email_invalid));
    }

    @Override
    protected void injectDependencies(AppComponent dep) {
        LoginComponentImpl.builder()
                .setAppComponent(dep)
                .setLoginModule(new LoginModule(this))
                .setNetworkModule(new NetworkModule())
                .build()
                .injectForgotPasswordFragment(this);
    }

    @Override
    public void showLoading() {
        Context context = getActivity();
        if (context != null) {
            // Each call creates a new dialog; hideLoading dismisses it but keeps the reference.
            progressDialog = UiHelper.createProgressDialog(context, context.getString(R.string.progress_reset_password));
            progressDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        hideLoading();
        super.onDestroyView();
    }

    @Override
    public void close() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        bindViews(root);
        // Nothing is restored from savedInstanceState here, and onSaveInstanceState is not
        // overridden.
        setListeners();
        return root;
    }

    @Override
    public void showResetMailSent() {
        // Shown as a toast only while attached; the screen stays open until the presenter calls
        // close.
        Context context = getActivity();
        if (context != null) {
            UiHelper.showToast(context, context.getString(R.string.error_reset_password));
        }
    }
}
