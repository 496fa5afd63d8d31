/*
 * Adapts one SettingsPresenterModule method into a Factory for LanguageStore: the constructor or
 * create only stores the module and a CountryRepository provider, and get() does the work by
 * pulling a repository, calling provideLanguageStore and rejecting a null result.
 */
package app.di.settings;

import app.settings.store.CountryRepository;
import app.core.settings.language.LanguageStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies LanguageStore by passing a CountryRepository to provideLanguageStore. The repository is
 * resolved again on every get().
 */
public final class ApiClientFactory implements Factory<LanguageStore> {
  private final SettingsPresenterModule module;

  private final Provider<CountryRepository> countryRepositoryProvider;

  public ApiClientFactory(
      SettingsPresenterModule module, Provider<CountryRepository> countryRepositoryProvider) {
    this.module = module;
    this.countryRepositoryProvider = countryRepositoryProvider;
  }

  @Override
  public LanguageStore get() {
    // checkNotNull returns the module's value unchanged, or throws NullPointerException with this
    // message if provideLanguageStore returns null, so callers never receive null.
    return Preconditions.checkNotNull(
        module.provideLanguageStore(countryRepositoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LanguageStore> create(
      SettingsPresenterModule module, Provider<CountryRepository> countryRepositoryProvider) {
    return new ApiClientFactory(module, countryRepositoryProvider);
  }
}
