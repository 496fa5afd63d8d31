/*
 * Injects the presenter field of CreateAccountFragment from a Provider and calls get once per
 * injectMembers call. create is a static shortcut for the constructor.
 */
package com.ralsavik.login.ui;

import com.ralsavik.login.presenter.CreateAccountContract;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class CreateAccountFragmentMembersInjector implements MembersInjector<CreateAccountFragment> {
  private final Provider<CreateAccountContract> presenterProvider;

  public CreateAccountFragmentMembersInjector(
      Provider<CreateAccountContract> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<CreateAccountFragment> create(
      Provider<CreateAccountContract> presenterProvider) {
    return new CreateAccountFragmentMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(CreateAccountFragment instance) {
    // Rejects a null fragment with a NullPointerException instead of failing later on the field
    // write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
