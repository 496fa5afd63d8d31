/*
 * Turns LoginModule.provideForgotPasswordPresenter into a Factory. Each get() obtains an
 * AuthService from the provider and receives a fresh ForgotPasswordContract from the module, and
 * this class stores nothing.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import app.api.AuthService;

import com.ralsavik.login.presenter.ForgotPasswordContract;

public final class ForgotPasswordPresenterFactory implements Factory<ForgotPasswordContract> {
  private final LoginModule module;

  private final Provider<AuthService> authServiceProvider;

  public ForgotPasswordPresenterFactory(LoginModule module, Provider<AuthService> authServiceProvider) {
    this.module = module;
    this.authServiceProvider = authServiceProvider;
  }

  @Override
  public ForgotPasswordContract get() {
    // The provider runs before the module call. A null from the module surfaces as a
    // NullPointerException with this message, so nothing null is ever injected.
    return Preconditions.checkNotNull(module.provideForgotPasswordPresenter(authServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ForgotPasswordContract> create(
      LoginModule module, Provider<AuthService> authServiceProvider) {
    return new ForgotPasswordPresenterFactory(module, authServiceProvider);
  }
}
