/*
 * Writes a CreateNameContract from its Provider into the fragment's package-private presenter
 * field, with a new get on each injectMembers call. create only wraps the constructor.
 */
package com.ralsavik.login.ui;

import com.ralsavik.login.presenter.CreateNameContract;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class CreateNameFragmentMembersInjector implements MembersInjector<CreateNameFragment> {
  private final Provider<CreateNameContract> presenterProvider;

  public CreateNameFragmentMembersInjector(Provider<CreateNameContract> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<CreateNameFragment> create(Provider<CreateNameContract> presenterProvider) {
    return new CreateNameFragmentMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(CreateNameFragment instance) {
    // A null fragment is refused up front with a NullPointerException.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
