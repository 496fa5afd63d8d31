package app.di;

import app.support.TwitterLogin;

/**
 * Needs only the module; each get() returns a new TwitterLoginImpl.
 */
public final class RepositoryFactory implements dagger.internal.b<TwitterLogin> {
  private final LoginModule module;

  public RepositoryFactory(LoginModule module) {
    this.module = module;
  }

  @Override
  public TwitterLogin get() {
    return dagger.internal.c_2.c(module.provideLoginRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.b<TwitterLogin> create(LoginModule module) {
    return new RepositoryFactory(module);
  }
}
