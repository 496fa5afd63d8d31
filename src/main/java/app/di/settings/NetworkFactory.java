/*
 * Turns NetworkModule.provideRepository into a Factory for AuthService. The constructor and create
 * only store the module and four providers. get() pulls one value from each provider, passes them
 * to the module and null-checks the result before returning it.
 */
package app.di.settings;

import android.content.Context;

import app.api.AuthService;
import app.di.NetworkModule;

import com.ralsavik.domainmodule.utils.AcceptLanguageProvider;
import com.ralsavik.domainmodule.utils.LanguageProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Supplies AuthService. NetworkModule creates a new AuthServiceImpl per get(), so all four
 * dependencies are resolved again each time.
 */
public final class NetworkFactory implements Factory<AuthService> {
  private final NetworkModule module;

  private final Provider<Context> contextProvider;

  private final Provider<OkHttpClient> clientProvider;

  private final Provider<LanguageProvider> languageProvider;

  private final Provider<AcceptLanguageProvider> acceptLanguageProvider;

  /**
   * The constructor lists context before client, while provideRepository receives client before
   * context; create keeps the constructor order.
   */
  public NetworkFactory(
      NetworkModule module,
      Provider<Context> contextProvider,
      Provider<OkHttpClient> clientProvider,
      Provider<LanguageProvider> languageProvider,
      Provider<AcceptLanguageProvider> acceptLanguageProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.clientProvider = clientProvider;
    this.languageProvider = languageProvider;
    this.acceptLanguageProvider = acceptLanguageProvider;
  }

  /**
   * Java evaluates arguments left to right, so the providers are queried in the order client,
   * context, language, accept-language; this matters only if a provider has side effects.
   */
  @Override
  public AuthService get() {
    // Resolution order here is context, client, language, then accept-language. NetworkModule
    // takes the client ahead of the context, so reorder with care.
    return Preconditions.checkNotNull(
        module.provideRepository(
            clientProvider.get(),
            contextProvider.get(),
            languageProvider.get(),
            acceptLanguageProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * create just forwards to the constructor with its parameters in the same order.
   */
  public static Factory<AuthService> create(
      NetworkModule module,
      Provider<Context> contextProvider,
      Provider<OkHttpClient> clientProvider,
      Provider<LanguageProvider> languageProvider,
      Provider<AcceptLanguageProvider> acceptLanguageProvider) {
    return new NetworkFactory(
        module, contextProvider, clientProvider, languageProvider, acceptLanguageProvider);
  }
}
