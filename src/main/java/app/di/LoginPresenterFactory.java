/*
 * Adapts LoginModule.provideLoginPresenter to a Factory. Each get() fetches an AuthService and
 * returns a new LoginCodeContract, and this class stores nothing.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import app.api.AuthService;

import com.ralsavik.login.presenter.LoginCodeContract;

public final class LoginPresenterFactory implements Factory<LoginCodeContract> {
  private final LoginModule module;

  private final Provider<AuthService> authServiceProvider;

  public LoginPresenterFactory(LoginModule module, Provider<AuthService> authServiceProvider) {
    this.module = module;
    this.authServiceProvider = authServiceProvider;
  }

  @Override
  public LoginCodeContract get() {
    // The provider is read first. A null presenter from the module causes a NullPointerException
    // with the given message.
    return Preconditions.checkNotNull(module.provideLoginPresenter(authServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LoginCodeContract> create(LoginModule module, Provider<AuthService> authServiceProvider) {
    return new LoginPresenterFactory(module, authServiceProvider);
  }
}
