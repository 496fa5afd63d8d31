/*
 * Supplies SettingsStore by resolving Context, SharedPreferences and AccountRepository and passing
 * them to AppModule2.provideSettingsStore, which builds a new SettingsPreferences from them on
 * every get().
 */
package app.di.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.settings.store.SettingsStore;

import com.ralsavik.domainmodule.utils.AccountRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoryFactory implements Factory<SettingsStore> {
  private final AppModule2 module;

  private final Provider<Context> contextProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  private final Provider<AccountRepository> accountRepositoryProvider;

  /**
   * Only stores the module and providers; all dependency lookups wait for get().
   */
  public RepositoryFactory(
      AppModule2 module,
      Provider<Context> contextProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<AccountRepository> accountRepositoryProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
    this.accountRepositoryProvider = accountRepositoryProvider;
  }

  @Override
  public SettingsStore get() {
    // Arguments resolve left to right: context, preferences, then account repository.
    // provideSettingsStore always constructs an object, so with AppModule2 this check does not
    // fire; it still guards against a module that returns null.
    return Preconditions.checkNotNull(
        module.provideSettingsStore(
            contextProvider.get(),
            preferencesProvider.get(),
            accountRepositoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SettingsStore> create(
      AppModule2 module,
      Provider<Context> contextProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<AccountRepository> accountRepositoryProvider) {
    return new RepositoryFactory(
        module, contextProvider, preferencesProvider, accountRepositoryProvider);
  }
}
