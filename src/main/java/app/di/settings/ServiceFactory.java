/*
 * Wraps the no-argument SettingsPresenterModule.provideTwitterLogin as a Factory that holds only
 * the module.
 */
package app.di.settings;

import app.support.TwitterLogin;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies TwitterLogin from provideTwitterLogin, which takes no arguments. Nothing is cached
 * between get() calls.
 */
public final class ServiceFactory implements Factory<TwitterLogin> {
  private final SettingsPresenterModule module;

  public ServiceFactory(SettingsPresenterModule module) {
    this.module = module;
  }

  @Override
  public TwitterLogin get() {
    // A null from provideTwitterLogin becomes a NullPointerException carrying the message below.
    return Preconditions.checkNotNull(
        module.provideTwitterLogin(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TwitterLogin> create(SettingsPresenterModule module) {
    return new ServiceFactory(module);
  }
}
