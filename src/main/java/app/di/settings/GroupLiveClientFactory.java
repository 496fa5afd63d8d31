package app.di.settings;

import android.content.Context;

import com.ralsavik.domainmodule.utils.LanguageProvider;

import com.ralsavik.apiv3.grouplive.GroupLiveWebService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Supplies GroupLiveWebService. AppModule2 constructs a new GroupLiveWebServiceImpl per get(), so
 * each call also resolves Retrofit, Context and ApiKeyProvider again.
 */
public final class GroupLiveClientFactory implements Factory<GroupLiveWebService> {
  private final AppModule2 module;

  private final Provider<Retrofit> retrofitProvider;

  private final Provider<Context> contextProvider;

  private final Provider<LanguageProvider> apiKeyProvider;

  public GroupLiveClientFactory(
      AppModule2 module,
      Provider<Retrofit> retrofitProvider,
      Provider<Context> contextProvider,
      Provider<LanguageProvider> apiKeyProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
    this.contextProvider = contextProvider;
    this.apiKeyProvider = apiKeyProvider;
  }

  @Override
  public GroupLiveWebService get() {
    // The order Retrofit, Context, ApiKeyProvider matches provideGroupLiveClient. The module
    // always returns a new object, so this check does not fire with it.
    return Preconditions.checkNotNull(
        module.provideGroupLiveClient(
            retrofitProvider.get(),
            contextProvider.get(),
            apiKeyProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<GroupLiveWebService> create(
      AppModule2 module,
      Provider<Retrofit> retrofitProvider,
      Provider<Context> contextProvider,
      Provider<LanguageProvider> apiKeyProvider) {
    return new GroupLiveClientFactory(module, retrofitProvider, contextProvider, apiKeyProvider);
  }
}
