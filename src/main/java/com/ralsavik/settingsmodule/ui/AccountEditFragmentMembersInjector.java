/*
 * Sets AccountEditFragment's presenter field from a Provider of AccountActions. Each injectMembers
 * call asks the provider again, so that provider decides whether fragments share one presenter. A
 * null fragment is rejected with a NullPointerException before the provider is touched. create is
 * a static shorthand for the constructor.
 */
package com.ralsavik.settingsmodule.ui;

import javax.inject.Provider;
import com.ralsavik.settingsmodule.presenter.AccountActions;

import dagger.MembersInjector;

public final class AccountEditFragmentMembersInjector
        implements MembersInjector<AccountEditFragment> {
    private final Provider<AccountActions> presenterProvider;

    public AccountEditFragmentMembersInjector(
            Provider<AccountActions> presenterProvider) {

        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<AccountEditFragment> create(
            Provider<AccountActions> presenterProvider) {
        return new AccountEditFragmentMembersInjector(
                presenterProvider);
    }

    @Override
    public void injectMembers(AccountEditFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.presenter = presenterProvider.get();
        }
    }
}
