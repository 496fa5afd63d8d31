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
 * each call also resolves Retrofit, Context and LanguageProvider again.
 */
public final class GroupLiveClientFactory implements Factory<GroupLiveWebService> {
  private final AppModule2 module;

  private final Provider<Retrofit> retrofitProvider;

  private final Provider<Context> contextProvider;

  private final Provider<LanguageProvider> languageProvider;

  public GroupLiveClientFactory(
      AppModule2 module,
      Provider<Retrofit> retrofitProvider,
      Provider<Context> contextProvider,
      Provider<LanguageProvider> languageProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
    this.contextProvider = contextProvider;
    this.languageProvider = languageProvider;
  }

  @Override
  public GroupLiveWebService get() {
    // The order Retrofit, Context, LanguageProvider matches provideGroupLiveClient. The module
    // always returns a new object, so this check does not fire with it.
    return Preconditions.checkNotNull(
        module.provideGroupLiveClient(
            retrofitProvider.get(),
            contextProvider.get(),
            languageProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<GroupLiveWebService> create(
      AppModule2 module,
      Provider<Retrofit> retrofitProvider,
      Provider<Context> contextProvider,
      Provider<LanguageProvider> languageProvider) {
    return new GroupLiveClientFactory(module, retrofitProvider, contextProvider, languageProvider);
  }
}
