/*
 * Supplies SettingsApi. The constructor and create only store AppModule2 and seven providers.
 * get() draws one value from each, in the order context, preferences, client, language,
 * accept-language, Gson, account repository, and passes them to provideSettingsApi, which builds a
 * new SettingsRemoteRepository. The null check then guarantees callers a non-null SettingsApi.
 */
package app.di.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.settings.store.SettingsApi;

import com.google.gson.Gson;
import com.ralsavik.domainmodule.utils.AcceptLanguageProvider;
import com.ralsavik.domainmodule.utils.AccountRepository;
import com.ralsavik.domainmodule.utils.LanguageProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class SettingsFactory implements Factory<SettingsApi> {
  private final AppModule2 module;

  private final Provider<Context> contextProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  private final Provider<OkHttpClient> clientProvider;

  private final Provider<LanguageProvider> languageProvider;

  private final Provider<AcceptLanguageProvider> acceptLanguageProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<AccountRepository> accountRepositoryProvider;

  /**
   * Parameter order after the module mirrors provideSettingsApi, so adding or moving a dependency
   * means changing this constructor, create, the fields and get() together.
   */
  public SettingsFactory(
      AppModule2 module,
      Provider<Context> contextProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<OkHttpClient> clientProvider,
      Provider<LanguageProvider> languageProvider,
      Provider<AcceptLanguageProvider> acceptLanguageProvider,
      Provider<Gson> gsonProvider,
      Provider<AccountRepository> accountRepositoryProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
    this.clientProvider = clientProvider;
    this.languageProvider = languageProvider;
    this.acceptLanguageProvider = acceptLanguageProvider;
    this.gsonProvider = gsonProvider;
    this.accountRepositoryProvider = accountRepositoryProvider;
  }

  @Override
  public SettingsApi get() {
    // Every get() resolves all seven providers again and constructs a new
    // SettingsRemoteRepository, so two calls yield two distinct SettingsApi objects.
    return Preconditions.checkNotNull(
        module.provideSettingsApi(
            contextProvider.get(),
            preferencesProvider.get(),
            clientProvider.get(),
            languageProvider.get(),
            acceptLanguageProvider.get(),
            gsonProvider.get(),
            accountRepositoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SettingsApi> create(
      AppModule2 module,
      Provider<Context> contextProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<OkHttpClient> clientProvider,
      Provider<LanguageProvider> languageProvider,
      Provider<AcceptLanguageProvider> acceptLanguageProvider,
      Provider<Gson> gsonProvider,
      Provider<AccountRepository> accountRepositoryProvider) {
    // Passes the arguments through unchanged, in constructor order.
    return new SettingsFactory(
        module,
        contextProvider,
        preferencesProvider,
        clientProvider,
        languageProvider,
        acceptLanguageProvider,
        gsonProvider,
        accountRepositoryProvider);
  }
}
