/*
 * Collects an email and password for a new account, passes them to an injected
 * CreateAccountContract presenter and reacts to the CreateAccountView callbacks it sends back.
 * onCreateView binds the views and wires the click listeners. It then restores the fields from
 * saved state or, on first creation only, prefills the email from the newInstance argument.
 * Submitting shows a progress dialog before calling the presenter, and the error, validation and
 * next-step callbacks each dismiss that dialog first. Cancelling returns the typed email to the
 * host activity and finishes it.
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

import app.core.login.R;
import app.di.AppComponent;
import app.di.LoginComponentImpl;
import app.di.LoginModule;
import app.di.NetworkModule;
import app.support.UiHelper;

import com.google.android.material.textfield.TextInputLayout;
import com.ralsavik.domainmodule.model.ApiError;
import com.ralsavik.domainmodule.utils.DialogUtils;
import com.ralsavik.login.presenter.CreateAccountContract;
import com.ralsavik.login.presenter.CreateAccountPresenter;
import com.ralsavik.login.presenter.CreateAccountView;

public class CreateAccountFragment extends BaseAccountFragment implements CreateAccountView {

    public static final String TAG = CreateAccountFragment.class.getSimpleName();

    /**
     * The email goes under "arg_email" and is read only by prefillEmail, which runs only when
     * there is no saved state.
     */
    public static Fragment newInstance(String email) {
        Fragment f = new CreateAccountFragment();
        Bundle args = new Bundle();
        args.putString("arg_email", email);
        f.setArguments(args);
        return f;
    }

    AppCompatEditText emailField;
    AppCompatEditText passwordField;
    TextInputLayout emailLayout;
    TextInputLayout passwordLayout;

    /**
     * Filled in through CreateAccountFragmentMembersInjector, which needs package access to this
     * field.
     */
    CreateAccountContract presenter;

    private Button submitButton;
    private TextView termsView;
    private TextView cancelView;
    /**
     * Created anew on each submit click; dismissProgress dismisses it without clearing the
     * reference.
     */
    private ProgressDialog progressDialog;

    public CreateAccountFragment() {
    }

    private void setListeners() {
        submitButton.setOnClickListener(this::onSubmitClicked);
        // replaces the listener set on the line above
        submitButton.setOnClickListener(this::onSubmitWithProgress);
        termsView.setOnClickListener(this::onTermsClicked);
        cancelView.setOnClickListener(this::onCancelClicked);
    }

    private void bindViews(View root) {
        emailField = root.findViewById(R.id.edit_email);
        passwordField = root.findViewById(R.id.edit_password);
        emailLayout = root.findViewById(R.id.layout_email);
        passwordLayout = root.findViewById(R.id.layout_password);
        submitButton = root.findViewById(R.id.button_create_account);
        termsView = root.findViewById(R.id.text_terms);
        cancelView = root.findViewById(R.id.text_cancel);
    }

    /**
     * Brings back both fields, the password included, from the saved state; with no saved state it
     * does nothing and prefillEmail handles the first run.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            CharSequence email = savedInstanceState.getCharSequence("FIELD_EMAIL", "");
            CharSequence pass = savedInstanceState.getCharSequence("FIELD_PASSWORD", "");
            emailField.setText(email);
            passwordField.setText(pass);
        }
    }

    private void onSubmitClicked(View submit) {
        presenter.createAccount(emailField.getText().toString(), passwordField.getText().toString());
    }

    /**
     * Shows the dialog before calling createAccount, so a presenter that answers at once still
     * finds a dialog to dismiss.
     */
    private void onSubmitWithProgress(View view) {
        progressDialog = DialogUtils.createProgressDialog(getContext(), getContext().getString(R.string.progress_creating_account));
        progressDialog.show();
        presenter.createAccount(emailField.getText().toString(), passwordField.getText().toString());

    }

    private void onTermsClicked(View term) {
        presenter.openTerms();
    }


    private void onCancelClicked(View cancel) {
        Activity activity = getActivity();
        if (activity != null) {
            Intent data = new Intent();
            data.putExtra("extra_account_email", emailField.getText().toString());
            // custom result code; hands the typed email back
            activity.setResult(3, data);
            activity.finish();
        }
    }

    /**
     * This runs only on first creation, so a restored email is kept; "" if the key is absent.
     */
    private void prefillEmail() {
        Bundle args = getArguments();
        if (args != null) {
            String email = args.getString("arg_email", "");
            emailField.setText(email);
        }
    }

    @Override
    public void showCreateError(ApiError warning) {
        // Dismissed first so the submit dialog closes even when there is no message to show; a
        // null warning or a detached fragment shows nothing.
        dismissProgress();
        Context context = getContext();
        if (warning != null && context != null) {
            String message = UiHelper.getDefaultErrorMessage(context, warning);
            UiHelper.showToast(context, message);
        }
    }

    @Override
    public void proceedToNameStep(String email, String password) {
        // Dismisses the submit dialog before moving on; no activity is started when the fragment
        // is detached.
        dismissProgress();
        // 1 is the request code
        Activity activity = getActivity();
        if (activity != null) {
            CreateNameActivity.start(activity, 1, email, password);
        }
    }

    @Override
    protected void injectDependencies(AppComponent dep) {
        // Same component setup as the other login fragments, ending in
        // injectCreateAccountFragment, which fills the presenter field.
        LoginComponentImpl.builder()
                .setAppComponent(dep)
                .setLoginModule(new LoginModule(this))
                .setNetworkModule(new NetworkModule())
                .build()
                .injectCreateAccountFragment(this);
    }

    @Override
    public void showTerms() {
        TermsActivity.start(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_create_account, container, false);
        bindViews(root);
        // setListeners must follow bindViews, since it attaches to the submit, terms and cancel
        // views found there.
        setListeners();
        restoreState(savedInstanceState);
        if (savedInstanceState == null) {
            prefillEmail();
        }
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys "FIELD_EMAIL" and "FIELD_PASSWORD" must match the ones restoreState reads, or
        // the fields come back empty after a rotation.
        outState.putCharSequence("FIELD_EMAIL", emailField.getText());
        outState.putCharSequence("FIELD_PASSWORD", passwordField.getText());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        dismissProgress();
        super.onDestroyView();
    }

    @Override
    public void showValidationErrors(CreateAccountPresenter.AccountValidation... validations) {
        // Dismisses the dialog before the detached check, so it is closed even when no errors can
        // be drawn.
        dismissProgress();
        if (getActivity() == null) {
            return;
        }
        // Each reported value marks its own field, so an email error and a password error can show
        // together; fields that are not reported keep any error set by an earlier call, and an
        // empty array only closes the dialog.
        for (CreateAccountPresenter.AccountValidation v : validations) {
            switch (v) {
                case EMAIL_NOT_MATCH:
                    emailLayout.setErrorEnabled(true);
                    emailField.setError(getActivity().getString(R.string.error_email_not_match));
                    break;
                case EMAIL_START_WITH_HYPHEN:
                    emailLayout.setErrorEnabled(true);
                    emailField.setError(getActivity().getString(R.string.error_email_start_with_hyphen));
                    break;
                case PASSWORD_EMPTY:
                    passwordField.setError(getActivity().getString(R.string.error_password_empty));
                    passwordLayout.setErrorEnabled(true);
                    break;
                case PASSWORD_TOO_SHORT:
                    passwordField.setError(getActivity().getString(R.string.error_password_too_short));
                    passwordLayout.setErrorEnabled(true);
                    break;
                case PASSWORD_TOO_LONG:
                    passwordField.setError(getActivity().getString(R.string.error_password_too_long));
                    passwordLayout.setErrorEnabled(true);
                    break;
                case EMAIL_ALREADY_REGISTERED:
                    emailLayout.setErrorEnabled(true);
                    emailField.setError(getActivity().getString(R.string.error_email_already_registered));
                    break;
            }
        }
    }

    /**
     * Does nothing before the first submit, when no dialog exists yet.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
