/*
 * Runs e-mail login: both fields must be non-empty, then the view shows loading while
 * AuthService.loginWithEmail runs on the io scheduler, with results on the main thread. A response
 * carrying an error goes to showApiError, a thrown failure to showLoginError, and success shows
 * the account and closes the screen. Each of these paths clears loading first. The view is held
 * weakly and looked up again in every callback.
 */
package com.ralsavik.login.presenter;

import com.ralsavik.domainmodule.model.ApiResponse;

import app.network.api.StringUtils;
import app.api.AuthService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EmailLoginPresenter implements EmailLoginContract {

    private final WeakReference<EmailLoginView> viewRef;
    private final AuthService accountService;

    public EmailLoginPresenter(EmailLoginView view, AuthService accountService) {
        this.accountService = accountService;
        this.viewRef = new WeakReference<>(view);
    }

    @Override
    public void openSignUp() {
        EmailLoginView view = viewRef.get();
        if (view != null) {
            view.returnForSignUp();
        }
    }

    @Override
    public void login(String username, String password) {
        EmailLoginView view = viewRef.get();
        if (view != null) {
            final List<EmailLoginValidation> errors = new ArrayList<>(2);

            if (StringUtils.isEmpty(username)) {
                errors.add(EmailLoginValidation.USERNAME_EMPTY);
            }

            if (StringUtils.isEmpty(password)) {
                // Both checks run, so two empty fields yield USERNAME_EMPTY followed by PASSWORD.
                errors.add(EmailLoginValidation.PASSWORD);
            }

            if (errors.isEmpty()) {
                view.showLoading();
                accountService.loginWithEmail(username, password)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::handleLoginResult, this::handleLoginError);
            } else {
                view.showValidationErrors(errors.toArray(new EmailLoginValidation[errors.size()]));
            }
        }
    }

    private void handleLoginResult(ApiResponse res) throws Exception {
        EmailLoginView view = viewRef.get();
        if (view != null) {
            if (res.hasError()) {
                view.hideLoading();
                view.showApiError(res.getError());
            } else {
                view.hideLoading();
                view.showAccount(res.getAccount());
                view.close();
            }
        }
    }

    /**
     * Handles a thrown failure from the request, as opposed to a response whose hasError() is set,
     * which handleLoginResult takes.
     */
    private void handleLoginError(Throwable throwable) throws Exception {
        EmailLoginView view = viewRef.get();
        if (view != null) {
            view.hideLoading();
            view.showLoginError();
        }
    }

    /**
     * PASSWORD marks an empty password; emptiness is the only password rule on this screen, with
     * no length limits as on sign-up.
     */
    public enum EmailLoginValidation {
        USERNAME_EMPTY, PASSWORD
    }

}
