/*
 * Supplies Retrofit by asking AppModule.provideRetrofit to build it from a Context, an
 * AccountParamResolver and a Gson, each resolved from its provider on every get().
 */
package app.di.settings;

import android.content.Context;

import app.network.api.AccountParamResolver;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class RetrofitFactory implements Factory<Retrofit> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  /**
   * Supplies the resolver handed to provideRetrofit as its second argument.
   */
  private final Provider<AccountParamResolver> accountParamResolverProvider;

  private final Provider<Gson> gsonProvider;

  public RetrofitFactory(
      AppModule module,
      Provider<Context> contextProvider,
      Provider<AccountParamResolver> accountParamResolverProvider,
      Provider<Gson> gsonProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.accountParamResolverProvider = accountParamResolverProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    // Providers are queried in argument order, context, resolver, then Gson; if provideRetrofit
    // returns null the caller gets a NullPointerException with the message below instead of a null
    // Retrofit.
    return Preconditions.checkNotNull(
        module.provideRetrofit(
            contextProvider.get(),
            accountParamResolverProvider.get(),
            gsonProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Retrofit> create(
      AppModule module,
      Provider<Context> contextProvider,
      Provider<AccountParamResolver> accountParamResolverProvider,
      Provider<Gson> gsonProvider) {
    return new RetrofitFactory(
        module, contextProvider, accountParamResolverProvider, gsonProvider);
  }
}
