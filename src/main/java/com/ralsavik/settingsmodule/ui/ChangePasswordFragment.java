/*
 * Collects the current, new and retyped passwords and hands them, with the Account stored in the
 * fragment's arguments, to an injected PasswordActions presenter. The presenter reports back
 * through the PasswordView callbacks. showPreValidation marks one field, currentView opens a
 * blocking progress dialog and returns it as a handle that showViewData later dismisses, the error
 * callbacks show toasts, and showComplete closes the host activity. The account must be set
 * through newInstance, and bindViews must run in onCreateView before submit or any field-marking
 * callback. Callbacks that need the activity do nothing once the fragment is detached.
 */
package com.ralsavik.settingsmodule.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.ApiError;
import com.ralsavik.domainmodule.utils.DialogUtils;
import com.ralsavik.settingsmodule.base.BaseSettingsActivity;
import com.ralsavik.settingsmodule.base.BaseSettingsFragment;
import com.ralsavik.settingsmodule.presenter.PasswordActions;
import com.ralsavik.settingsmodule.presenter.PasswordView;
import com.ralsavik.settingsmodule.presenter.SettingsPasswordPresenter;
import com.ralsavik.settingsmodule.utils.SettingsUtils;

import app.resources.AppResources;
import app.modules.settings.Layouts;
import app.resources.ViewIds;
import app.di.settings.AppComponentGraph;
import app.di.settings.AppModule2;
import app.di.settings.SettingsComponent;
import app.di.settings.SettingsPresenterModule;
import app.support.UiHelper;

public class ChangePasswordFragment extends BaseSettingsFragment implements PasswordView {

    /**
     * Package-private so ChangePasswordFragmentInjector can assign it. submit calls it without a
     * null check, so injection must happen first.
     */
    PasswordActions presenter;

    /**
     * These fields are assigned only in bindViews. submit and showPreValidation assume they are
     * already bound.
     */
    private AppCompatEditText currentPasswordField;
    private AppCompatEditText newPasswordField;
    private AppCompatEditText retypePasswordField;

    /**
     * The account goes into the arguments Bundle under "arg_account", the same key submit reads,
     * so it survives when the framework recreates the fragment.
     */
    public static ChangePasswordFragment newInstance(Account account) {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        Bundle args = new Bundle();
        args.putSerializable("arg_account", account);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(Layouts.changePasswordFragment, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Hints go on the TextInputLayout wrappers, not on the edit texts. The same label resources
     * are reused in showPreValidation, so each hint and its error name the field the same way.
     */
    private void bindViews(View view) {
        currentPasswordField = view.findViewById(ViewIds.currentPasswordInput);
        newPasswordField = view.findViewById(ViewIds.newPasswordInput);
        retypePasswordField = view.findViewById(ViewIds.retypePasswordInput);

        TextInputLayout currentPasswordWrapper = view.findViewById(ViewIds.currentPasswordLayout);
        currentPasswordWrapper.setHint(this.getString(AppResources.currentPasswordLabel));
        TextInputLayout newPasswordWrapper = view.findViewById(ViewIds.newPasswordLayout);
        newPasswordWrapper.setHint(this.getString(AppResources.newPasswordLabel));
        TextInputLayout retypePasswordWrapper = view.findViewById(ViewIds.retypePasswordLayout);
        retypePasswordWrapper.setHint(this.getString(AppResources.retypePasswordLabel));
    }

    /**
     * Each value marks exactly one field, and the field's label is formatted into the message. For
     * example, NEW_PASSWORD_EMPTY puts emptyFieldErrorFormat filled with newPasswordLabel on
     * newPasswordField, and a mismatch puts mismatchErrorFormat on the retype field.
     */
    @Override
    public void showPreValidation(SettingsPasswordPresenter.PasswordPreValidation preValidation) {
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        switch (preValidation) {
            case CURRENT_PASSWORD_EMPTY: {
                String label = activity.getString(AppResources.currentPasswordLabel);
                String errorMessage = activity.getString(AppResources.emptyFieldErrorFormat, label);
                currentPasswordField.setError(errorMessage);
            }
            break;

            case NEW_PASSWORD_EMPTY: {
                String label = activity.getString(AppResources.newPasswordLabel);
                String errorMessage = activity.getString(AppResources.emptyFieldErrorFormat, label);
                newPasswordField.setError(errorMessage);
            }
            break;

            case RETYPE_PASSWORD_EMPTY: {
                String label = activity.getString(AppResources.retypePasswordLabel);
                String errorMessage = activity.getString(AppResources.emptyFieldErrorFormat, label);
                retypePasswordField.setError(errorMessage);
            }
            break;

            case RETYPE_PASSWORD_NOT_MATCH: {
                String label = activity.getString(AppResources.retypePasswordLabel);
                String errorMessage = activity.getString(AppResources.mismatchErrorFormat, label);
                retypePasswordField.setError(errorMessage);
            }
            break;
        }
    }

    /**
     * The component is built from the app graph, from a SettingsPresenterModule wrapping this
     * fragment as the view, and from AppModule2. injectChangePasswordFragment then sets members
     * such as presenter.
     */
    @Override
    protected void initPresenter(AppComponentGraph graph) {
        SettingsComponent.builder()
                .setAppDependencies(graph)
                .setResources(new SettingsPresenterModule(this))
                .setSettingsModule(new AppModule2())
                .build()
                .injectChangePasswordFragment(this);
    }

    public void submit() {
        Bundle arg = getArguments();
        // Without arguments, for example when the fragment was not created through newInstance,
        // submit does nothing.
        if (arg != null) {
            // The errors of the last submit go; this one marks its own.
            currentPasswordField.setError(null);
            newPasswordField.setError(null);
            retypePasswordField.setError(null);
            // The cast matches the Account type that newInstance stored.
            Account account = (Account) arg.getSerializable("arg_account");
            // The raw strings are passed as they are, empty ones included. Checks for empty and
            // mismatched values are left to the presenter, which reports them through
            // showPreValidation.
            presenter.changePassword(
                    account,
                    currentPasswordField.getText().toString(),
                    newPasswordField.getText().toString(),
                    retypePasswordField.getText().toString()
            );
        }
    }

    @Override
    public Object currentView() {
        Context context = getActivity();
        // Returns null when detached; showViewData accepts that null as its handle.
        ProgressDialog waitDialog = null;
        if (context != null) {
            waitDialog = DialogUtils.createProgressDialog(getActivity(),
                    context.getString(AppResources.progressMessage));
            // Not cancelable, so the dialog stays until showViewData dismisses it.
            waitDialog.setCancelable(false);
            waitDialog.show();
        }
        return waitDialog;
    }

    @Override
    public void showThrowable(final Throwable error) {
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            // Only the exception's class name is shown, for example
            // java.net.SocketTimeoutException, not its message.
            UiHelper.showToast(activity, error.getClass().getName());
        }
    }

    @Override
    public void showData(final ApiError error) {
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            // The text depends on the error code, as built by SettingsUtils.buildErrorMessage.
            UiHelper.showToast(activity, SettingsUtils.buildErrorMessage(activity, error));
        }
    }

    @Override
    public void showNetworkError() {
        Context context = getActivity();
        if (context != null) {
            UiHelper.showToast(context, context.getString(AppResources.connectionErrorMessage));
        }
    }

    @Override
    public void showViewData(Object handle) {
        // The handle must be the value returned by currentView.
        ProgressDialog dialog = (ProgressDialog) handle;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void showComplete() {
        // The cast expects a BaseSettingsActivity host. The keyboard is hidden before finish so it
        // does not stay open over the next screen.
        BaseSettingsActivity activity = (BaseSettingsActivity) this.getActivity();
        if (activity != null) {
            activity.hideKeyboard();
            activity.finish();
        }
    }

}
