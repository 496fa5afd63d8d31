/*
 * Supplies HashRepository by resolving a Context and SharedPreferences and passing both to
 * AppModule2.provideHashRepository, which returns a new HashPreferences on each get().
 */
package app.di.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.settings.store.HashRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SettingsStoreFactory2 implements Factory<HashRepository> {
  private final AppModule2 module;

  private final Provider<Context> contextProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  /**
   * Only stores the module and providers; resolution happens in get().
   */
  public SettingsStoreFactory2(
      AppModule2 module,
      Provider<Context> contextProvider,
      Provider<SharedPreferences> preferencesProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public HashRepository get() {
    // Context is resolved before preferences; since provideHashRepository always constructs an
    // object, this check does not fire with AppModule2.
    return Preconditions.checkNotNull(
        module.provideHashRepository(contextProvider.get(), preferencesProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<HashRepository> create(
      AppModule2 module,
      Provider<Context> contextProvider,
      Provider<SharedPreferences> preferencesProvider) {
    return new SettingsStoreFactory2(module, contextProvider, preferencesProvider);
  }
}
