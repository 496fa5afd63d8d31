/*
 * Factory adapter for LoginModule.provideLoginRepository. Each get() asks the module again, which
 * returns a new TwitterLoginImpl. A null result raises a NullPointerException.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import app.support.TwitterLogin;

public final class RepositoryFactory implements Factory<TwitterLogin> {
  private final LoginModule module;

  public RepositoryFactory(LoginModule module) {
    this.module = module;
  }

  @Override
  public TwitterLogin get() {
    return Preconditions.checkNotNull(module.provideLoginRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TwitterLogin> create(LoginModule module) {
    return new RepositoryFactory(module);
  }
}
