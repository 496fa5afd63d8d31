/*
 * Adapts LoginModule.provideCreateAccountPresenter to the Factory interface. Each get() pulls an
 * EventBus and an AuthService from the given providers and asks the module for a presenter. This
 * class keeps no result, so every call yields a newly constructed CreateAccountContract.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import org.greenrobot.eventbus.EventBus;

import app.api.AuthService;

import com.ralsavik.login.presenter.CreateAccountContract;

public final class CreateAccountPresenterFactory implements Factory<CreateAccountContract> {
  private final LoginModule module;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<AuthService> authServiceProvider;

  public CreateAccountPresenterFactory(
      LoginModule module,
      Provider<EventBus> eventBusProvider,
      Provider<AuthService> authServiceProvider) {
    this.module = module;
    this.eventBusProvider = eventBusProvider;
    this.authServiceProvider = authServiceProvider;
  }

  @Override
  public CreateAccountContract get() {
    // Both providers are resolved before the module is called, so a provider that throws stops
    // construction before any presenter exists. A null from the module becomes a
    // NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideCreateAccountPresenter(eventBusProvider.get(), authServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CreateAccountContract> create(
      LoginModule module,
      Provider<EventBus> eventBusProvider,
      Provider<AuthService> authServiceProvider) {
    return new CreateAccountPresenterFactory(module, eventBusProvider, authServiceProvider);
  }
}
