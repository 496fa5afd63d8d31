/*
 * Implements Dagger's MembersInjector for the fragment by assigning its presenter field from a
 * Provider. create is a static factory. Each injectMembers call takes a new get() from the
 * provider, and the provider's scope decides whether the instance is shared.
 */
package com.ralsavik.settingsmodule.ui;

import com.ralsavik.settingsmodule.presenter.PasswordActions;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChangePasswordFragmentInjector implements MembersInjector<ChangePasswordFragment> {
  private final Provider<PasswordActions> presenterProvider;

  public ChangePasswordFragmentInjector(Provider<PasswordActions> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ChangePasswordFragment> create(Provider<PasswordActions> presenterProvider) {
    return new ChangePasswordFragmentInjector(presenterProvider);
  }

  @Override
  public void injectMembers(ChangePasswordFragment instance) {
    // A null target is rejected before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
