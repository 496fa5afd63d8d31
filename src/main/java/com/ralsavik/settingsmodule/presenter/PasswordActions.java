/*
 * Entry point for a password change, taking the account and three strings named origin, first and
 * second.
 */
package com.ralsavik.settingsmodule.presenter;

import com.ralsavik.domainmodule.model.Account;

public interface PasswordActions {

    void changePassword(Account account, String origin, String first, String second);
}
