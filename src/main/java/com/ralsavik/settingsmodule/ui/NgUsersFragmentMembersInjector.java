/*
 * Sets the presenter field of SettingsNgUsersFragment from a Provider of NgWordActions. Each
 * injectMembers call asks the provider again, so the provider decides whether fragments share one
 * presenter. A null fragment is rejected with a NullPointerException, and create builds the same
 * injector as the constructor.
 */
package com.ralsavik.settingsmodule.ui;

import javax.inject.Provider;
import com.ralsavik.settingsmodule.presenter.NgWordActions;

import dagger.MembersInjector;

public final class NgUsersFragmentMembersInjector
        implements MembersInjector<SettingsNgUsersFragment> {
    private final Provider<NgWordActions> presenterProvider;

    public NgUsersFragmentMembersInjector(
            Provider<NgWordActions> presenterProvider) {

        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<SettingsNgUsersFragment> create(
            Provider<NgWordActions> presenterProvider) {
        return new NgUsersFragmentMembersInjector(
                presenterProvider);
    }

    @Override
    public void injectMembers(SettingsNgUsersFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.presenter = presenterProvider.get();
        }
    }
}
