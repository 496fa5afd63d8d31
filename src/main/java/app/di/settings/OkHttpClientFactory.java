/*
 * Supplies OkHttpClient by handing a context from its provider to AppModule.provideOkHttpClient on
 * every get(), throwing NullPointerException with the message below if that returns null.
 */
package app.di.settings;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class OkHttpClientFactory implements Factory<OkHttpClient> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public OkHttpClientFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public OkHttpClient get() {
    // Nothing is memoized here, so repeated get() calls each invoke provideOkHttpClient.
    return Preconditions.checkNotNull(
        module.provideOkHttpClient(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(
      AppModule module, Provider<Context> contextProvider) {
    return new OkHttpClientFactory(module, contextProvider);
  }
}
