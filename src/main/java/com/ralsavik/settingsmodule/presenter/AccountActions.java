package com.ralsavik.settingsmodule.presenter;

import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.UserAccount;

/**
 * Implemented by AccountPresenter. loadAccountSetting sends the password through updateEmail.
 */
public interface AccountActions {

    void updateAccount(Account account, UserAccount inputAccount);

    void loadAccountSetting(Account account, String password);
}
