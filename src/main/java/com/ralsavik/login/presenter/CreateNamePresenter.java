/*
 * Finishes sign-up: it checks that name and username are non-empty, shows a loading state and
 * registers the account with the e-mail and password carried in from the earlier step. The
 * register call runs on the io scheduler and reports on the main thread, where the result either
 * shows a server error or shows the new account and closes the screen. The view is weakly held and
 * re-read in each callback, so a collected view turns a late result into a no-op.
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

public class CreateNamePresenter implements CreateNameContract {

    private final WeakReference<CreateNameView> viewRef;
    private final AuthService accountService;

    public CreateNamePresenter(CreateNameView view, AuthService accountService) {
        this.accountService = accountService;
        this.viewRef = new WeakReference<>(view);
    }

    @Override
    public void openTerms() {
        CreateNameView view = viewRef.get();
        if (view != null) {
            view.showTerms();
        }
    }

    @Override
    public void validateAndSubmit(final String email, final String password, final String name, final String username) {
        CreateNameView view = viewRef.get();
        if (view != null) {
            // Both checks always run, so an empty name and an empty username are reported together
            // in one array.
            final List<NameValidation> errors = new ArrayList<>(2);
            if (StringUtils.isEmpty(name)) {
                errors.add(NameValidation.NAME_EMPTY);
            }

            if (StringUtils.isEmpty(username)) {
                errors.add(NameValidation.USERNAME_EMPTY);
            }

            // email and password are not checked again here; they are passed through unchanged.
            if (errors.isEmpty()) {
                view.showLoading();
                register(email, password, name, username);
            } else {
                view.showValidationErrors(errors.toArray(new NameValidation[errors.size()]));
            }
        }

    }

    private void register(String email, String password, String name, String username) {
        accountService.register(email, password, name, username)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleRegisterResult, e -> {
                    CreateNameView view = viewRef.get();
                    if (view != null) {
                        view.hideLoading();
                    }
                });
    }

    private void handleRegisterResult(ApiResponse res) throws Exception {
        CreateNameView view = viewRef.get();
        if (view != null) {
            // Both branches call hideLoading first, so the indicator is gone before an error
            // appears or the screen closes.
            if (res.hasError()) {
                view.hideLoading();
                view.showCreateError(res.getError());
            } else {
                view.hideLoading();
                view.showAccount(res.getAccount());
                view.close();
            }
        }
    }

    public enum NameValidation {
        NAME_EMPTY, USERNAME_EMPTY
    }

}
