/*
 * Exposes LoginModule.provideEmailLoginPresenter through the Factory interface. Every get()
 * fetches an AuthService and returns a new EmailLoginContract, and no instance is kept.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import app.api.AuthService;

import com.ralsavik.login.presenter.EmailLoginContract;

public final class EmailLoginPresenterFactory implements Factory<EmailLoginContract> {
  private final LoginModule module;

  private final Provider<AuthService> authServiceProvider;

  public EmailLoginPresenterFactory(LoginModule module, Provider<AuthService> authServiceProvider) {
    this.module = module;
    this.authServiceProvider = authServiceProvider;
  }

  @Override
  public EmailLoginContract get() {
    // The AuthService is fetched first. If the module returns null, checkNotNull throws a
    // NullPointerException with the message shown.
    return Preconditions.checkNotNull(module.provideEmailLoginPresenter(authServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EmailLoginContract> create(
      LoginModule module, Provider<AuthService> authServiceProvider) {
    return new EmailLoginPresenterFactory(module, authServiceProvider);
  }
}
