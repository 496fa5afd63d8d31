/*
 * Shows an edit screen whose text field is prefilled with the user's email and passes its actions
 * to an injected AccountActions presenter. The AccountView methods here are the callbacks it
 * exposes for results. newInstance packs an Account and a UserAccount into the arguments, and
 * onCreateView reads them back to bind the field and the save button. initPresenter must inject
 * the presenter before any click or saveAccountName call reaches it. Callbacks that need an
 * activity skip their work when the fragment is detached. The progress methods return a dialog as
 * an Object and take it back later to dismiss it.
 */
package com.ralsavik.settingsmodule.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.ApiError;
import com.ralsavik.domainmodule.model.UserAccount;
import com.ralsavik.domainmodule.utils.DialogUtils;
import com.ralsavik.settingsmodule.base.BaseSettingsActivity;
import com.ralsavik.settingsmodule.base.BaseSettingsFragment;
import com.ralsavik.settingsmodule.presenter.AccountActions;
import com.ralsavik.settingsmodule.presenter.AccountView;
import com.ralsavik.settingsmodule.utils.SettingsUtils;

import app.support.UiHelper;
import app.di.settings.AppComponentGraph;
import app.di.settings.AppModule2;
import app.di.settings.SettingsComponent;
import app.di.settings.SettingsPresenterModule;
import app.resources.AppResources;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import javax.inject.Inject;

public class AccountEditFragment extends BaseSettingsFragment implements AccountView {
    public static final String TAG = AccountEditFragment.class.getSimpleName();
    /**
     * Set when the component built in initPresenter injects this fragment, and null before that.
     */
    @Inject AccountActions presenter;

    private AppCompatEditText nameEditText;
    private TextView saveButton;

    /**
     * The keys "arg_account" and "arg_user_account" must match the ones onCreateView and
     * saveAccountName read. The Account goes in as Serializable and the UserAccount as Parcelable,
     * so the two types must implement those interfaces.
     */
    public static AccountEditFragment newInstance(Account account, UserAccount userAccount) {
        AccountEditFragment fragment = new AccountEditFragment();
        Bundle args = new Bundle();
        args.putSerializable("arg_account", account);
        args.putParcelable("arg_user_account", userAccount);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(View view, Account account, UserAccount userAccount) {
        nameEditText = view.findViewById(ViewIds.name_edit_text);
        saveButton = view.findViewById(ViewIds.save_button);

        // Prefills the field with the email and places the cursor at its end. For example, a
        // 13-character email gives setSelection(13).
        nameEditText.setText(userAccount.getEmail());
        nameEditText.setSelection(userAccount.getEmail().length());
        // The lambda captures the argument objects, so a tap sends those to updateAccount and not
        // the edited text. saveAccountName is the method that reads the field.
        saveButton.setOnClickListener((v) -> onSaveClick(account, userAccount, v));

        TextInputLayout nameLayout = view.findViewById(ViewIds.name_input_layout);
        nameLayout.setHint(getString(AppResources.name_hint));

    }

    private void onSaveClick(Account account, UserAccount userAccount, View v) {
        presenter.updateAccount(account, userAccount);
    }

    @Override
    public void showAccountMessage(String accountEmail) {
        // ACTION_SENDTO with a bare mailto: URI limits handlers to email apps. The address travels
        // in EXTRA_EMAIL, which takes a String array, so it is wrapped in a one-element array.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));

        String[] to = {accountEmail};
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(AppResources.mail_subject));
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(AppResources.mail_body));
        // With a null title the chooser uses the system's default title.
        startActivity(Intent.createChooser(intent, null));
    }

    @Override
    protected void initPresenter(AppComponentGraph graph) {
        // Builds the settings component from the app graph and this fragment's presenter module,
        // then injects this fragment's @Inject field.
        SettingsComponent.Builder builder = SettingsComponent.builder();
        builder.setAppDependencies(graph);
        builder.setResources(new SettingsPresenterModule(this));
        builder.setSettingsModule(new AppModule2());
        builder.build().injectAccountEditFragment(this);
    }

    @Override
    public void showData(ApiError apiError) {
        // getActivity returns null once the fragment is detached, and in that case the toast is
        // skipped instead of being given a null context.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            UiHelper.showToast(activity, SettingsUtils.buildErrorMessage(activity, apiError));
        }
    }

    @Override
    public void showNetworkError() {
        Context context = getActivity();
        if (context != null) {
            UiHelper.showToast(context, context.getString(AppResources.network_error));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_account_edit, container, false);
        // The arguments are read without a null check, so the fragment must be created through
        // newInstance.
        Bundle args = getArguments();
        Account account = (Account) args.getSerializable("arg_account");
        UserAccount userAccount = args.getParcelable("arg_user_account");

        bindViews(view, account, userAccount);
        return view;
    }

    public void saveAccountName() {
        // Unlike onCreateView, this tolerates missing arguments by doing nothing. It sends the
        // field's current text with the Account and needs onCreateView to have bound nameEditText.
        Bundle args = getArguments();
        if (args != null) {
            Account account = (Account) args.getSerializable("arg_account");
            presenter.saveEmail(account, nameEditText.getText().toString());
        }
    }

    @Override
    public void showComplete() {
        // The cast requires the host to be a BaseSettingsActivity. The keyboard is hidden before
        // finish closes the screen.
        BaseSettingsActivity activity = (BaseSettingsActivity) getActivity();
        if (activity != null) {
            UiHelper.showToast(activity, getString(AppResources.save_complete));
            activity.hideKeyboard();
            activity.finish();
        }
    }

    @Override
    public void showThrowable(Throwable throwable) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Only the exception's class name is shown, never its message.
            UiHelper.showToast(activity, throwable.getClass().getName());
        }
    }

    @Override
    public void dismissRequestProgress(Object object) {
        // Accepts null, which showRequestProgress returns when detached. An object that is not a
        // ProgressDialog fails the cast.
        ProgressDialog dialog = (ProgressDialog) object;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Paired with dismissRequestProgress, which dismisses the returned dialog. Returns null when not
     * attached to an activity.
     */
    @Override
    public Object showRequestProgress() {
        Context context = getActivity();
        ProgressDialog dialog = null;
        if (context != null) {
            dialog = DialogUtils.createProgressDialog(getActivity(), context.getString(AppResources.progress_message));
            // The dialog is non-cancelable, so it stays up until dismissRequestProgress receives
            // it back.
            dialog.setCancelable(false);
            dialog.show();
        }
        return dialog;
    }
}
