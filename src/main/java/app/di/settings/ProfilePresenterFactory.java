/*
 * Supplies PasswordActions by passing one SettingsApi from its provider to
 * SettingsPresenterModule.providePasswordSettingsPresenter on each get() and rejecting a null
 * result.
 */
package app.di.settings;

import app.settings.store.SettingsApi;

import com.ralsavik.settingsmodule.presenter.PasswordActions;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProfilePresenterFactory implements Factory<PasswordActions> {
  private final SettingsPresenterModule module;

  private final Provider<SettingsApi> settingsApiProvider;

  public ProfilePresenterFactory(
      SettingsPresenterModule module, Provider<SettingsApi> settingsApiProvider) {
    this.module = module;
    this.settingsApiProvider = settingsApiProvider;
  }

  @Override
  public PasswordActions get() {
    // Nothing is cached, so each get() resolves a SettingsApi again and asks the module for a new
    // presenter.
    return Preconditions.checkNotNull(
        module.providePasswordSettingsPresenter(settingsApiProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PasswordActions> create(
      SettingsPresenterModule module, Provider<SettingsApi> settingsApiProvider) {
    return new ProfilePresenterFactory(module, settingsApiProvider);
  }
}
