package com.ralsavik.settingsmodule.presenter;

import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.UserAccount;

/**
 * Implemented by AccountPresenter. saveEmail sends the email through updateEmail.
 */
public interface AccountActions {

    void updateAccount(Account account, UserAccount inputAccount);

    void saveEmail(Account account, String email);
}
