/*
 * Contract for storing accounts, listing them as a map keyed by Integer, and tracking which
 * account is current.
 */
package com.ralsavik.domainmodule.utils;

import com.ralsavik.domainmodule.model.Account;

import java.util.Map;

public interface AccountRepository {
    void saveAccount(Account account);
    void clearAccounts();
    void switchAccount(Account account);
    Map<Integer, Account> getAccounts();
    void addAccount(Account account);
    void removeAccount(Account account);
    Account getCurrentAccount();
}
