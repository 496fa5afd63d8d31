/*
 * Gives a ForgotPasswordFragment its presenter by taking one value from the Provider per
 * injectMembers call and writing it to the package-private field. create is a static shortcut for
 * the constructor.
 */
package com.ralsavik.login.ui;

import com.ralsavik.login.presenter.ForgotPasswordContract;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ForgotPasswordFragmentMembersInjector implements MembersInjector<ForgotPasswordFragment> {
  private final Provider<ForgotPasswordContract> presenterProvider;

  public ForgotPasswordFragmentMembersInjector(Provider<ForgotPasswordContract> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ForgotPasswordFragment> create(Provider<ForgotPasswordContract> presenterProvider) {
    return new ForgotPasswordFragmentMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(ForgotPasswordFragment instance) {
    // A null fragment fails here with a NullPointerException.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
