/*
 * Builds the application-wide object graph from an AppModule and hands out one shared instance per
 * type. The builder must be given an AppModule before build(). initialize then wraps each module
 * factory in DoubleCheck.provider, so the first call to a getter creates the object and later
 * calls return that same instance. The Context provider is set up first because the InstagramAuth
 * and OkHttpClient factories take it as input. injectApplication injects nothing into the
 * Application.
 */
package app.di;

import javax.inject.Provider;
import android.app.Application;
import android.content.Context;

import com.ralsavik.domainmodule.utils.AcceptLanguageProvider;
import com.ralsavik.domainmodule.utils.AccountRepository;
import com.ralsavik.domainmodule.utils.LanguageProvider;

import app.auth.instagram.InstagramAuth;
import app.di.settings.AnalyticsProviderFactory;
import app.di.settings.AppModule;
import app.di.settings.ContextProviderFactory;
import app.di.settings.DomainUtilsProviderFactory;
import app.di.settings.EventBusProviderFactory;
import app.di.settings.OkHttpClientFactory;
import app.di.settings.UserPrefsProviderFactory;
import app.di.settings.UtilsProviderFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

public final class AppComponentImpl implements AppComponent {
  private Provider<Context> contextProvider;

  private Provider<EventBus> eventBusProvider;

  private Provider<InstagramAuth> sessionProvider;

  private Provider<OkHttpClient> httpClientProvider;

  private Provider<LanguageProvider> userPrefsProvider;

  private Provider<AcceptLanguageProvider> networkMonitorProvider;

  private Provider<AccountRepository> tokenStoreProvider;

  private AppComponentImpl(AppComponentBuilder builder) {
    initialize(builder);
  }

  public static AppComponentBuilder builder() {
    return new AppComponentBuilder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final AppComponentBuilder builder) {
    // Context has to be assigned first: the two providers below receive this field, and it would
    // still be null if they were created earlier. DoubleCheck makes every later get() return the
    // same Context.
    this.contextProvider = DoubleCheck.provider(ContextProviderFactory.create(builder.appModule));
    this.eventBusProvider = DoubleCheck.provider(EventBusProviderFactory.create(builder.appModule));
    // This field supplies the InstagramAuth instance, built by AnalyticsProviderFactory from the
    // module and the shared context provider.
    this.sessionProvider =
        DoubleCheck.provider(AnalyticsProviderFactory.create(builder.appModule, contextProvider));
    this.httpClientProvider =
        DoubleCheck.provider(OkHttpClientFactory.create(builder.appModule, contextProvider));
    // These three need only the module. userPrefsProvider yields the LanguageProvider,
    // networkMonitorProvider yields the AcceptLanguageProvider, and tokenStoreProvider yields the
    // AccountRepository, each built by the factory named on its line.
    this.userPrefsProvider = DoubleCheck.provider(DomainUtilsProviderFactory.create(builder.appModule));
    this.networkMonitorProvider = DoubleCheck.provider(UserPrefsProviderFactory.create(builder.appModule));
    this.tokenStoreProvider = DoubleCheck.provider(UtilsProviderFactory.create(builder.appModule));
  }

  @Override
  public AccountRepository getAccountRepository() {
    return tokenStoreProvider.get();
  }

  @Override
  public LanguageProvider getLanguageProvider() {
    return userPrefsProvider.get();
  }

  @Override
  public OkHttpClient getHttpClient() {
    return httpClientProvider.get();
  }

  @Override
  public InstagramAuth getInstagramAuth() {
    return sessionProvider.get();
  }

  @Override
  public void injectApplication(Application application) {
    // This is a no-op members injector, so the call leaves the Application unchanged.
    MembersInjectors.noOp().injectMembers(application);
  }

  @Override
  public EventBus getEventBus() {
    return eventBusProvider.get();
  }

  @Override
  public Context getContext() {
    return contextProvider.get();
  }

  @Override
  public AcceptLanguageProvider getAcceptLanguageProvider() {
    return networkMonitorProvider.get();
  }

  public static final class AppComponentBuilder {
    private AppModule appModule;

    private AppComponentBuilder() {}

    /**
     * Fails fast with IllegalStateException when setAppModule was never called, because every
     * provider in initialize reads builder.appModule.
     */
    public AppComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new AppComponentImpl(this);
    }

    public AppComponentBuilder setAppModule(AppModule appModule) {
      // A null module is rejected here with a NullPointerException, not deferred to build().
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
