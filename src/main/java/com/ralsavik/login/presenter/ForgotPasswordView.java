/*
 * Screen callbacks for password reset: loading state, the failure or sent message, a validation
 * error for the empty field, and closing.
 */
package com.ralsavik.login.presenter;

import com.ralsavik.domainmodule.model.ApiError;

public interface ForgotPasswordView {

    public void showLoading();

    public void hideLoading();

    public void showResetFailed(ApiError error);

    public void showResetMailSent();

    public void showValidationError(ForgotPasswordPresenter.ResetPasswordValidation error);

    public void close();

}
