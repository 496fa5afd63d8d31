/*
 * Sets LinkedAccountsFragment's two injected fields, the BillingPresenter and the TwitterLogin
 * helper, from their Providers. Each injectMembers call calls get on both providers, presenter
 * first, so the providers decide whether instances are shared. A null fragment is rejected with a
 * NullPointerException and neither provider is consulted. create is a static shorthand for the
 * constructor and takes the providers in the same order.
 */
package com.ralsavik.settingsmodule.ui;

import javax.inject.Provider;
import com.ralsavik.settingsmodule.presenter.BillingPresenter;

import app.support.TwitterLogin;

import dagger.MembersInjector;

public final class LinkedAccountsFragmentMembersInjector
        implements MembersInjector<LinkedAccountsFragment> {
    private final Provider<BillingPresenter> presenterProvider;

    private final Provider<TwitterLogin> helperProvider;

    public LinkedAccountsFragmentMembersInjector(
            Provider<BillingPresenter> presenterProvider,
            Provider<TwitterLogin> helperProvider) {

        this.presenterProvider = presenterProvider;
        this.helperProvider = helperProvider;
    }

    public static MembersInjector<LinkedAccountsFragment> create(
            Provider<BillingPresenter> presenterProvider,
            Provider<TwitterLogin> helperProvider) {
        return new LinkedAccountsFragmentMembersInjector(
                presenterProvider,
                helperProvider);
    }

    @Override
    public void injectMembers(LinkedAccountsFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.presenter = presenterProvider.get();
            instance.socialLoginHelper = helperProvider.get();
        }
    }
}
