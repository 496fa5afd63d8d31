/*
 * Fills AuthCodeFragment's presenter field from a Provider and takes a fresh value from it on each
 * injectMembers call. create is a static factory that only wraps the constructor.
 */
package com.ralsavik.login.ui;

import com.ralsavik.login.presenter.LoginCodeContract;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AuthCodeFragmentMembersInjector implements MembersInjector<AuthCodeFragment> {
  private final Provider<LoginCodeContract> presenterProvider;

  public AuthCodeFragmentMembersInjector(Provider<LoginCodeContract> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<AuthCodeFragment> create(Provider<LoginCodeContract> presenterProvider) {
    return new AuthCodeFragmentMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(AuthCodeFragment instance) {
    // A null fragment fails fast with a NullPointerException, before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
