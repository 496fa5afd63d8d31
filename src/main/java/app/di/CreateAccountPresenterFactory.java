package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import org.greenrobot.eventbus.EventBus;

import app.api.AuthService;

import com.ralsavik.login.presenter.CreateAccountContract;

/**
 * Each get() builds a new presenter through the module.
 */
public final class CreateAccountPresenterFactory implements Factory<CreateAccountContract> {
  private final LoginModule module;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<AuthService> userPrefsProvider;

  public CreateAccountPresenterFactory(
      LoginModule module,
      Provider<EventBus> eventBusProvider,
      Provider<AuthService> userPrefsProvider) {
    this.module = module;
    this.eventBusProvider = eventBusProvider;
    this.userPrefsProvider = userPrefsProvider;
  }

  @Override
  public CreateAccountContract get() {
    // Both providers are read on every call, event bus first, then the service.
    return Preconditions.checkNotNull(module.provideCreateAccountPresenter(eventBusProvider.get(), userPrefsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Stores the arguments as given; pass providers that are already assigned.
   */
  public static Factory<CreateAccountContract> create(
      LoginModule module,
      Provider<EventBus> eventBusProvider,
      Provider<AuthService> userPrefsProvider) {
    return new CreateAccountPresenterFactory(module, eventBusProvider, userPrefsProvider);
  }
}
