/*
 * Screen callbacks for code login; openUrl gets the full help address built by the presenter, and
 * showInvalidInput reports an empty code.
 */
package com.ralsavik.login.presenter;

import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.ApiError;

public interface LoginCodeView {

    public void showLoading();

    public void hideLoading();

    public void showApiError(final ApiError error);

    public void showInvalidInput();

    public void showAccount(final Account account);

    public void openUrl(final String url);

    public void close();

}
