package com.ralsavik.settingsmodule.presenter;

import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.UserAccount;

/**
 * Implemented by LinkAccountPresenterImpl. saveProfile forwards name, profile and imageBase64 to
 * the repository together with the current account.
 */
public interface LinkAccountPresenter {
    void deleteAccount(Account account);

    void saveProfile(String name, String profile, String imageBase64);

    void loadAccountStatus();

    void loadLinkedAccountList(Account account, UserAccount user);

    void notifyAccountRemoved(Account account);

    void onAccountLinked(Account account, UserAccount user);

    void onAccountSelected(Account account);

    void onLinkingStarted();

    void refreshLinkedAccount(Account account);
}
