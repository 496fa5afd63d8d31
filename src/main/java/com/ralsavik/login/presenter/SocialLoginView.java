/*
 * Screen callbacks for social login: prompts carrying an optional e-mail, screens to open, the
 * signed-in account, and server or generic login errors.
 */
package com.ralsavik.login.presenter;

import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.ApiError;

public interface SocialLoginView {

    public void showCreateAccountPrompt(String email);

    public void showEmailLoginPrompt(String email);

    public void showEmailLogin();

    public void showInstagramLogin();

    public void showSignUp();

    public void showTerms();

    public void showInstagramLoginError();

    public void showAccount(Account account);

    public void showApiError(ApiError error);

    public void showLoginError();

}
