package app.di;

import org.greenrobot.eventbus.EventBus;

import app.api.AuthService;
import app.auth.instagram.InstagramAuth;

import com.ralsavik.domainmodule.utils.AccountRepository;
import com.ralsavik.login.presenter.SocialLoginContract;

/**
 * Builds the social-login presenter from four providers and the module's navigator.
 */
public final class SessionPresenterFactory implements dagger.internal.b<SocialLoginContract> {
  private final LoginModule module;

  private final g.a.a<EventBus> eventBusProvider;

  private final g.a.a<AuthService> userPrefsProvider;

  private final g.a.a<InstagramAuth> sessionProvider;

  private final g.a.a<AccountRepository> tokenStoreProvider;

  public SessionPresenterFactory(
      LoginModule module,
      g.a.a<EventBus> eventBusProvider,
      g.a.a<AuthService> userPrefsProvider,
      g.a.a<InstagramAuth> sessionProvider,
      g.a.a<AccountRepository> tokenStoreProvider) {
    this.module = module;
    this.eventBusProvider = eventBusProvider;
    this.userPrefsProvider = userPrefsProvider;
    this.sessionProvider = sessionProvider;
    this.tokenStoreProvider = tokenStoreProvider;
  }

  @Override
  public SocialLoginContract get() {
    // All four providers are read in argument order on every get(). Each call therefore builds a
    // new presenter from their current values.
    return dagger.internal.c_2.c(
        module.provideSessionPresenter(
            eventBusProvider.get(),
            userPrefsProvider.get(),
            sessionProvider.get(),
            tokenStoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Stores the arguments as given; every provider must already be assigned when this is called.
   */
  public static dagger.internal.b<SocialLoginContract> create(
      LoginModule module,
      g.a.a<EventBus> eventBusProvider,
      g.a.a<AuthService> userPrefsProvider,
      g.a.a<InstagramAuth> sessionProvider,
      g.a.a<AccountRepository> tokenStoreProvider) {
    return new SessionPresenterFactory(
        module, eventBusProvider, userPrefsProvider, sessionProvider, tokenStoreProvider);
  }
}
