/*
 * Supplies Picasso by passing a context from its provider to AppModule.providePicasso on every
 * get(), and refuses a null result with NullPointerException.
 */
package app.di.settings;

import android.content.Context;

import com.squareup.picasso.Picasso;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PicassoFactory implements Factory<Picasso> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public PicassoFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Picasso get() {
    // No Picasso is kept here; sharing one instance depends entirely on what providePicasso
    // returns.
    return Preconditions.checkNotNull(
        module.providePicasso(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Picasso> create(
      AppModule module, Provider<Context> contextProvider) {
    return new PicassoFactory(module, contextProvider);
  }
}
