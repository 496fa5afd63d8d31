/*
 * Screen callbacks for e-mail login; showApiError takes a server ApiError, while showLoginError,
 * with no argument, covers a failed request.
 */
package com.ralsavik.login.presenter;

import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.ApiError;

public interface EmailLoginView {

    public void showLoading();

    public void hideLoading();

    public void showAccount(Account account);

    public void showLoginError();

    public void returnForSignUp();

    public void showValidationErrors(EmailLoginPresenter.EmailLoginValidation... errors);

    public void showApiError(ApiError error);

    public void close();

}
