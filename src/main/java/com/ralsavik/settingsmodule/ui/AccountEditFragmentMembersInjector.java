package com.ralsavik.settingsmodule.ui;

import com.ralsavik.settingsmodule.presenter.AccountActions;

import f.a;

public final class AccountEditFragmentMembersInjector
        implements a<AccountEditFragment> {
    private final g.a.a<AccountActions> presenterProvider;

    public AccountEditFragmentMembersInjector(
            g.a.a<AccountActions> presenterProvider) {

        this.presenterProvider = presenterProvider;
    }

    public static a<AccountEditFragment> create(
            g.a.a<AccountActions> presenterProvider) {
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
