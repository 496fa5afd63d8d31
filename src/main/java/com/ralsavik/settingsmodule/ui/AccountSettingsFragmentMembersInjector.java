/*
 * A Dagger members injector that fills AccountSettingsFragment's package-private picasso and
 * presenter fields from two providers. create is a static factory over the constructor, and
 * injectMembers rejects a null target, then calls get on each provider once per injection.
 */
package com.ralsavik.settingsmodule.ui;

import com.ralsavik.settingsmodule.presenter.LinkAccountPresenter;
import com.squareup.picasso.Picasso;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
  "unchecked",
  "rawtypes"
})
public final class AccountSettingsFragmentMembersInjector
    implements MembersInjector<AccountSettingsFragment> {
  private final Provider<Picasso> picassoProvider;

  private final Provider<LinkAccountPresenter> presenterProvider;

  public AccountSettingsFragmentMembersInjector(
      Provider<Picasso> picassoProvider, Provider<LinkAccountPresenter> presenterProvider) {
    this.picassoProvider = picassoProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<AccountSettingsFragment> create(
      Provider<Picasso> picassoProvider, Provider<LinkAccountPresenter> presenterProvider) {
    return new AccountSettingsFragmentMembersInjector(picassoProvider, presenterProvider);
  }

  @Override
  public void injectMembers(AccountSettingsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call takes whatever instance the provider's binding supplies, so a second injection may
    // replace the fields with new objects.
    instance.picasso = picassoProvider.get();
    instance.presenter = presenterProvider.get();
  }
}
