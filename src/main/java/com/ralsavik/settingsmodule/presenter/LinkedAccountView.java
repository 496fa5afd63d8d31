/*
 * Callbacks that LinkAccountPresenterImpl delivers on the main thread. getLinkContext supplies
 * each request's resource, which comes back through showLinkResult when the request ends. Failures
 * split into showDomainError for server-reported errors, showNetworkError for unknown hosts and
 * showLinkError for everything else.
 */
package com.ralsavik.settingsmodule.presenter;

import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.ApiError;
import com.ralsavik.domainmodule.model.LinkedAccount;
import com.ralsavik.domainmodule.model.UserAccount;

import java.util.ArrayList;

public interface LinkedAccountView {
    Object getLinkContext();

    void showAccountRefreshed(Account account);

    void showAccountRemoved(Account account);

    void showAccountSelected(Account account);

    void showDomainError(ApiError apiError);

    void showLinkError(Throwable throwable);

    void showLinkProgress();

    void showLinkResult(Object result);

    void showLinkSuccess(Account account, UserAccount userAccount);

    void showLinkedAccounts(Account account, UserAccount userAccount, ArrayList<LinkedAccount> linkedAccounts);

    void showLinkedUser(UserAccount userAccount);

    void showNetworkError();

    void showNoLinkedAccounts();

    void showSavedUser(UserAccount userAccount);
}
