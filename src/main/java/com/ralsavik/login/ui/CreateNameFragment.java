/*
 * Asks for a display name and a username as the second registration step and submits them, with
 * the email and password given to newInstance, through an injected CreateNameContract presenter.
 * onCreateView reads those two arguments into fields, binds the views, wires the submit and terms
 * listeners and restores any saved name and username. The presenter answers through the
 * CreateNameView callbacks. It can show or hide a progress dialog, mark empty fields, toast an
 * error, open the terms, return the created account to the host activity or finish it.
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
import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.ApiError;
import com.ralsavik.login.presenter.CreateNameContract;
import com.ralsavik.login.presenter.CreateNamePresenter;
import com.ralsavik.login.presenter.CreateNameView;

public class CreateNameFragment extends BaseAccountFragment implements CreateNameView {

    public static final String TAG = CreateNameFragment.class.getSimpleName();

    /**
     * The keys "arg_register" and "arg_passord" are read back in onCreateView under exactly these
     * spellings, so changing one side alone loses the value.
     */
    public static Fragment newInstance(String email, String password) {
        Fragment f = new CreateNameFragment();
        Bundle args = new Bundle();
        args.putString("arg_register", email);
        args.putString("arg_passord", password);
        f.setArguments(args);
        return f;
    }

    CreateNameContract presenter;

    AppCompatEditText nameField;
    TextInputLayout nameLayout;
    AppCompatEditText usernameField;
    TextInputLayout usernameLayout;
    private Button submitButton;
    private TextView termsView;
    /**
     * Not written to the saved state; onCreateView rereads both from the arguments each time the
     * view is created.
     */
    private String registerEmail;
    private String registerPassword;
    private ProgressDialog progressDialog;

    public CreateNameFragment() {
    }

    private void setListeners() {
        submitButton.setOnClickListener(this::onSubmitClicked);
        termsView.setOnClickListener(this::onTermsClicked);
    }

    private void bindViews(View root) {
        nameField = root.findViewById(R.id.edit_name);
        nameLayout = root.findViewById(R.id.layout_name);
        usernameField = root.findViewById(R.id.edit_username);
        usernameLayout = root.findViewById(R.id.layout_username);
        submitButton = root.findViewById(R.id.button_submit);
        termsView = root.findViewById(R.id.text_terms);
    }

    /**
     * No default is given, so a missing key yields null, which setText shows as an empty field.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            CharSequence username = savedInstanceState.getCharSequence("field_username");
            CharSequence name = savedInstanceState.getCharSequence("field_name");
            usernameField.setText(username);
            nameField.setText(name);
        }
    }

    private void onSubmitClicked(View submit) {
        // Sends the stored email and password with the current name and username; the presenter
        // decides which are empty and reports them through showValidationErrors.
        presenter.validateAndSubmit(registerEmail, registerPassword, nameField.getText().toString(), usernameField.getText().toString());
    }

    private void onTermsClicked(View term) {
        presenter.openTerms();
    }

    @Override
    protected void injectDependencies(AppComponent dep) {
        LoginComponentImpl.builder()
                .setAppComponent(dep)
                .setLoginModule(new LoginModule(this))
                .setNetworkModule(new NetworkModule())
                .build()
                .injectCreateNameFragment(this);
    }

    @Override
    public void showLoading() {
        Context context = getActivity();
        if (context != null) {
            // ProgressDialog.show builds an indeterminate dialog with a title and message and
            // displays it at once, so no separate show call follows.
            progressDialog = ProgressDialog.show(context, context.getString(R.string.title_creating_account), context.getString(R.string.progress_creating_account), true);
        }
    }

    @Override
    public void showValidationErrors(CreateNamePresenter.NameValidation... validations) {
        // Each value flags its own field; fields not in the array keep any error they already
        // have, and an empty array changes nothing.
        for (CreateNamePresenter.NameValidation v : validations) {
            switch (v) {
                case NAME_EMPTY:
                    nameLayout.setErrorEnabled(true);
                    nameField.setError(getActivity().getString(R.string.error_name_empty));
                    break;
                case USERNAME_EMPTY:
                    usernameField.setError(getActivity().getString(R.string.error_username_empty));
                    usernameLayout.setErrorEnabled(true);
                    break;
            }
        }
    }

    @Override
    public void hideLoading() {
        // The reference is kept after dismissing, so onDestroyView may dismiss the same dialog
        // again, which has no further effect.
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
    public void showCreateError(ApiError warning) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Uses getErrorMessage, unlike the other login screens, which use
            // getDefaultErrorMessage.
            String message = UiHelper.getErrorMessage(activity, warning);
            UiHelper.showToast(activity, message);
        }
    }

    @Override
    public void showTerms() {
        TermsActivity.start(getActivity());
    }

    @Override
    public void showAccount(Account account) {
        // Sets RESULT_OK with the account but leaves the activity open; finishing it takes a
        // separate close call.
        setAccountResult(account);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_create_name, container, false);

        // Read before the listeners exist, so every submit sees these values; a missing key reads
        // as "".
        Bundle args = getArguments();
        registerEmail = args.getString("arg_register", "");
        registerPassword = args.getString("arg_passord", "");

        bindViews(root);
        setListeners();
        restoreState(savedInstanceState);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the name and username are saved; the email and password come back from the
        // arguments in onCreateView.
        outState.putCharSequence("field_name", nameField.getText());
        outState.putCharSequence("field_username", usernameField.getText());
        super.onSaveInstanceState(outState);
    }
}
