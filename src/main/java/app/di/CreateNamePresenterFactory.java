/*
 * Wraps LoginModule.provideCreateNamePresenter as a Factory. Each get() takes an AuthService from
 * its provider and returns a newly constructed CreateNameContract, and nothing is cached between
 * calls.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import app.api.AuthService;

import com.ralsavik.login.presenter.CreateNameContract;

public final class CreateNamePresenterFactory implements Factory<CreateNameContract> {
  private final LoginModule module;

  private final Provider<AuthService> authServiceProvider;

  public CreateNamePresenterFactory(LoginModule module, Provider<AuthService> authServiceProvider) {
    this.module = module;
    this.authServiceProvider = authServiceProvider;
  }

  @Override
  public CreateNameContract get() {
    // A null presenter from the module is turned into a NullPointerException carrying this
    // message.
    return Preconditions.checkNotNull(module.provideCreateNamePresenter(authServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CreateNameContract> create(
      LoginModule module, Provider<AuthService> authServiceProvider) {
    return new CreateNamePresenterFactory(module, authServiceProvider);
  }
}
