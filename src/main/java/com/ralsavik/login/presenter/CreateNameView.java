/*
 * Screen callbacks for the name step; after showLoading, the presenter calls hideLoading on
 * success, server error and thrown failure alike.
 */
package com.ralsavik.login.presenter;

import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.ApiError;

public interface CreateNameView {

    public void showValidationErrors(CreateNamePresenter.NameValidation... errors);

    public void showTerms();

    public void showLoading();

    public void showAccount(Account account);

    public void hideLoading();

    public void showCreateError(ApiError error);

    public void close();

}
