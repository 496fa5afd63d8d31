/*
 * Screen callbacks CreateAccountPresenter calls for validation and server errors, the terms page,
 * and passing credentials on to the name step.
 */
package com.ralsavik.login.presenter;

import com.ralsavik.domainmodule.model.ApiError;

public interface CreateAccountView {

    public void showValidationErrors(CreateAccountPresenter.AccountValidation... errors);

    public void showTerms();

    public void proceedToNameStep(String email, String password);

    public void showCreateError(ApiError error);

}
