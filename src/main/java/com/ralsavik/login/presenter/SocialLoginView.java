package com.ralsavik.login.presenter;

import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.ApiError;

/**
 * Screen driven by SocialLoginPresenter. Both prompts take an e-mail that is null when the result
 * carried none.
 */
public interface SocialLoginView {

    public void showEmailLoginPrompt(String email);

    public void showCreateAccountPrompt(String email);

    public void showLoading();

    public void showLoginProgress();

    public void showKakaoLoading();

    public void showGoogleLoading();

    public void showLineLoading();

    public void showAccount(Account account);

    public void showApiError(ApiError error);

    public void showLoginError();

}
