package com.ralsavik.settingsmodule.presenter;

import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.UserAccount;

/**
 * Implemented by LinkAccountPresenterImpl. linkAccount forwards userId, token and tokenSecret to
 * the repository together with the current account.
 */
public interface LinkAccountPresenter {
    void checkLinkedAccount(Account account);

    void linkAccount(String userId, String token, String tokenSecret);

    void loadAccountStatus();

    void loadLinkedAccountList(Account account, UserAccount user);

    void notifyAccountRemoved(Account account);

    void onAccountLinked(Account account, UserAccount user);

    void onAccountSelected(Account account);

    void onLinkingStarted();

    void refreshLinkedAccount(Account account);
}
