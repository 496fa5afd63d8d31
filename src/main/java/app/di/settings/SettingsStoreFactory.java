/*
 * Holds an AppModule and turns its no-argument provideTtsManager into a Factory.
 */
package app.di.settings;

import com.ralsavik.settingsmodule.utils.TtsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies TtsManager from provideTtsManager. It takes no dependencies and caches nothing.
 */
public final class SettingsStoreFactory implements Factory<TtsManager> {
  private final AppModule module;

  public SettingsStoreFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public TtsManager get() {
    // A null from provideTtsManager becomes a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideTtsManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TtsManager> create(AppModule module) {
    return new SettingsStoreFactory(module);
  }
}
