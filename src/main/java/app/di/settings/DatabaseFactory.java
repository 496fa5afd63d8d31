/*
 * Serves YouTubeAuth by passing a context from its provider to AppModule.createGoogleAuth on each
 * get(), then throwing NullPointerException if the module returns null.
 */
package app.di.settings;

import android.content.Context;

import app.auth.youtube.YouTubeAuth;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseFactory implements Factory<YouTubeAuth> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public DatabaseFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public YouTubeAuth get() {
    // No instance is cached here, so each get() makes a fresh createGoogleAuth call.
    return Preconditions.checkNotNull(
        module.createGoogleAuth(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<YouTubeAuth> create(
      AppModule module, Provider<Context> contextProvider) {
    return new DatabaseFactory(module, contextProvider);
  }
}
