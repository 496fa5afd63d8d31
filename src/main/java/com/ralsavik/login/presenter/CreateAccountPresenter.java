/*
 * Validates the first sign-up step locally, then asks AuthService whether the e-mail is free
 * before sending the view on to the name step. The view is held only through a weak reference, so
 * each entry point and each asynchronous callback fetches it again and does nothing once it has
 * been collected. Input problems are gathered as AccountValidation values and handed to the view
 * as one array. The remote check runs on the io scheduler and its result is delivered on the
 * Android main thread.
 */
package com.ralsavik.login.presenter;

import com.ralsavik.domainmodule.model.AccountHolder;

import app.network.api.StringUtils;
import app.api.AuthService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CreateAccountPresenter implements CreateAccountContract {

    /**
     * Weak, so a screen that goes away can be collected while a request is pending; every use must
     * check get() for null.
     */
    private final WeakReference<CreateAccountView> viewRef;
    private final AuthService accountService;

    public CreateAccountPresenter(CreateAccountView view, AuthService accountService) {
        this.viewRef = new WeakReference<>(view);
        this.accountService = accountService;
    }

    @Override
    public void openTerms() {
        CreateAccountView view = viewRef.get();
        if (view != null) {
            view.showTerms();
        }
    }

    @Override
    public void createAccount(final String email, final String password) {
        CreateAccountView view = viewRef.get();
        if (view != null) {
            // Capacity 2 because at most one password error and one e-mail error can be added
            // below.
            final List<AccountValidation> errors = new ArrayList<>(2);

            // The branches are exclusive, so a password gets at most one error; lengths 6 through
            // 40 pass, e.g. 5 characters gives PASSWORD_TOO_SHORT and 41 gives PASSWORD_TOO_LONG.
            if (StringUtils.isEmpty(password)) {
                errors.add(AccountValidation.PASSWORD_EMPTY);
            } else if (password.length() < 6) {
                errors.add(AccountValidation.PASSWORD_TOO_SHORT);
            } else if (password.length() > 40) {
                errors.add(AccountValidation.PASSWORD_TOO_LONG);
            }

            if (StringUtils.isEmpty(email)) {
                errors.add(AccountValidation.EMAIL_NOT_MATCH);
            } else {
                if (!StringUtils.isValidEmail(email)) {
                    errors.add(AccountValidation.EMAIL_NOT_MATCH);
                } else if (email.startsWith("-")) {
                    errors.add(AccountValidation.EMAIL_START_WITH_HYPHEN);
                }
            }

            if (errors.isEmpty()) {
                // Reached only with an empty errors list, which is passed along so the result
                // handler can add to it.
                accountService.checkEmail(email)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(res -> {
                            handleCreateResult(errors, email, password, res);
                        }, err -> {
                            // Closes the progress dialog the fragment opened.
                            CreateAccountView view0 = viewRef.get();
                            if (view0 != null) {
                                // The failure carries no ApiError, so null is passed.
                                view0.showCreateError(null);
                            }
                        });

            } else {
                view.showValidationErrors(errors.toArray(new AccountValidation[errors.size()]));
            }
        }

    }

    /**
     * Has exactly one outcome. An error is shown as is, a set flag means the address is taken, and
     * otherwise the entered credentials go on to the name step.
     */
    private void handleCreateResult(final List<AccountValidation> errors, final String email, final String password, final AccountHolder res) throws Exception {
        CreateAccountView view = viewRef.get();
        if (view != null) {
            if (res.hasError()) {
                view.showCreateError(res.getError());
            } else {
                if (res.isRegistered()) {
                    // errors is still empty here, so the view receives a one-element array holding
                    // just EMAIL_ALREADY_REGISTERED.
                    errors.add(AccountValidation.EMAIL_ALREADY_REGISTERED);
                    showValidationErrors(view, errors);
                } else {
                    view.proceedToNameStep(email, password);
                }
            }
        }
    }

    private void showValidationErrors(CreateAccountView view, List<AccountValidation> errors) {
        view.showValidationErrors(errors.toArray(new AccountValidation[errors.size()]));
    }

    /**
     * Reasons sent through showValidationErrors; local checks give at most one per field, and
     * EMAIL_ALREADY_REGISTERED comes only from the server check.
     */
    public enum AccountValidation {
        EMAIL_NOT_MATCH, PASSWORD_EMPTY, PASSWORD_TOO_SHORT, PASSWORD_TOO_LONG, EMAIL_ALREADY_REGISTERED, EMAIL_START_WITH_HYPHEN
    }

}
