/*
 * Supplies the social login presenter by fetching four dependencies from their providers and
 * passing them to LoginModule.provideSessionPresenter. All four providers are read on every get(),
 * and the result is not kept, so each call yields a new presenter. The module decides which view
 * the presenter gets, via the navigator field set by its SocialLoginView constructor.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import org.greenrobot.eventbus.EventBus;

import app.api.AuthService;
import app.auth.instagram.InstagramAuth;

import com.ralsavik.domainmodule.utils.AccountRepository;
import com.ralsavik.login.presenter.SocialLoginContract;

public final class SessionPresenterFactory implements Factory<SocialLoginContract> {
  private final LoginModule module;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<AuthService> authServiceProvider;

  private final Provider<InstagramAuth> sessionProvider;

  private final Provider<AccountRepository> tokenStoreProvider;

  public SessionPresenterFactory(
      LoginModule module,
      Provider<EventBus> eventBusProvider,
      Provider<AuthService> authServiceProvider,
      Provider<InstagramAuth> sessionProvider,
      Provider<AccountRepository> tokenStoreProvider) {
    this.module = module;
    this.eventBusProvider = eventBusProvider;
    this.authServiceProvider = authServiceProvider;
    this.sessionProvider = sessionProvider;
    this.tokenStoreProvider = tokenStoreProvider;
  }

  @Override
  public SocialLoginContract get() {
    // Arguments are evaluated left to right, so a provider that throws prevents the later
    // providers from being called. A null from the module becomes a NullPointerException.
    return Preconditions.checkNotNull(
        module.provideSessionPresenter(
            eventBusProvider.get(),
            authServiceProvider.get(),
            sessionProvider.get(),
            tokenStoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SocialLoginContract> create(
      LoginModule module,
      Provider<EventBus> eventBusProvider,
      Provider<AuthService> authServiceProvider,
      Provider<InstagramAuth> sessionProvider,
      Provider<AccountRepository> tokenStoreProvider) {
    return new SessionPresenterFactory(
        module, eventBusProvider, authServiceProvider, sessionProvider, tokenStoreProvider);
  }
}
