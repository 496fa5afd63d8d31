package com.ralsavik.settingsmodule.ui;

import com.ralsavik.settingsmodule.presenter.BillingPresenter;

import app.support.TwitterLogin;

import f.a;

public final class LinkedAccountsFragmentMembersInjector
        implements a<LinkedAccountsFragment> {
    private final g.a.a<BillingPresenter> presenterProvider;

    private final g.a.a<TwitterLogin> helperProvider;

    public LinkedAccountsFragmentMembersInjector(
            g.a.a<BillingPresenter> presenterProvider,
            g.a.a<TwitterLogin> helperProvider) {

        this.presenterProvider = presenterProvider;
        this.helperProvider = helperProvider;
    }

    public static a<LinkedAccountsFragment> create(
            g.a.a<BillingPresenter> presenterProvider,
            g.a.a<TwitterLogin> helperProvider) {
        return new LinkedAccountsFragmentMembersInjector(
                presenterProvider,
                helperProvider);
    }

    @Override
    public void injectMembers(LinkedAccountsFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Each injection calls get once on each provider.
            instance.presenter = presenterProvider.get();
            instance.socialLoginHelper = helperProvider.get();
        }
    }
}
