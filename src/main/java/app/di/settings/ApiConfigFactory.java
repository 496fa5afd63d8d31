/*
 * Wraps AppModule2.provideCountryRepository as a Factory: each get() asks the Context provider for
 * a context, passes it to the module, which builds a new CountryPreferences, and checks that the
 * result is not null.
 */
package app.di.settings;

import android.content.Context;

import app.settings.store.CountryRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApiConfigFactory implements Factory<CountryRepository> {
  private final AppModule2 module;

  private final Provider<Context> contextProvider;

  public ApiConfigFactory(AppModule2 module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public CountryRepository get() {
    // provideCountryRepository constructs a new CountryPreferences on each call, so every get()
    // yields a distinct repository.
    return Preconditions.checkNotNull(
        module.provideCountryRepository(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CountryRepository> create(
      AppModule2 module, Provider<Context> contextProvider) {
    return new ApiConfigFactory(module, contextProvider);
  }
}
