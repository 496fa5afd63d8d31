/*
 * Declares the callbacks an account-switch screen gets: showing and hiding progress, outcomes
 * (success, empty, server error, failure, network problem) and stages of a user account (loaded,
 * saved, switch, switched). getSwitchContext hands out an Object, and showSwitchResult receives
 * one.
 */
package com.ralsavik.settingsmodule.presenter;

import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.ApiError;
import com.ralsavik.domainmodule.model.UserAccount;

public interface AccountSwitchView {
    Object getSwitchContext();

    void hideSwitchProgress();

    void resetSwitch();

    void showAccountDetails(Account account);

    void showNetworkProblem();

    void showSwitchEmpty();

    void showSwitchError(ApiError apiError);

    void showSwitchFailure(Throwable throwable);

    void showSwitchProgress();

    void showSwitchResult(Object result);

    void showSwitchSuccess();

    void showUserLoaded(UserAccount userAccount);

    void showUserSaved(UserAccount userAccount);

    void showUserSwitch(UserAccount userAccount);

    void showUserSwitched(UserAccount userAccount);
}
