/*
 * Sends a password-reset request for one input value, rejecting it locally when empty. While the
 * request runs on the io scheduler the view shows loading. On the main thread the outcome either
 * shows the server error or confirms the mail and closes the screen, and a thrown failure only
 * clears loading. The view is held through a weak reference, and onBackPressed just closes it.
 */
package com.ralsavik.login.presenter;

import com.ralsavik.domainmodule.model.ApiResponse;

import app.network.api.StringUtils;
import app.api.AuthService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

public class ForgotPasswordPresenter implements ForgotPasswordContract {

    private final WeakReference<ForgotPasswordView> viewRef;
    private final AuthService accountService;

    public ForgotPasswordPresenter(ForgotPasswordView view, AuthService accountService) {
        this.accountService = accountService;
        this.viewRef = new WeakReference<>(view);
    }

    @Override
    public void requestPasswordReset(String value) {
        ForgotPasswordView view = viewRef.get();
        if (view != null) {
            if (StringUtils.isEmpty(value)) {
                // Only emptiness is checked; any other value goes to forgetPassword as entered.
                view.showValidationError(ResetPasswordValidation.USERNAME_EMAIL);
            } else {
                view.showLoading();
                accountService.forgetPassword(value)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(res -> {
                            // The view is read again at delivery time and passed in, and
                            // handleResetResult looks it up once more itself.
                            handleResetResult(viewRef.get(), res);
                        }, e -> {
                            ForgotPasswordView view0 = viewRef.get();
                            if (view0 != null) {
                                view0.hideLoading();
                            }
                        });
            }
        }
    }

    private void handleResetResult(final ForgotPasswordView view, final ApiResponse res) throws Exception {
        ForgotPasswordView view0 = viewRef.get();
        // Does nothing once the view has been collected.
        if (view0 != null) {
            if (res.hasError()) {
                view.hideLoading();
                view.showResetFailed(res.getError());
            } else {
                // Success: the reset mail is on its way (showResetMailSent says so).
                view0.hideLoading();
                view0.showResetMailSent();
                view0.close();
            }
        }

    }

    @Override
    public void onBackPressed() {
        ForgotPasswordView view = viewRef.get();
        if (view != null) {
            view.close();
        }
    }

    public enum ResetPasswordValidation {
        USERNAME_EMAIL
    }

}
