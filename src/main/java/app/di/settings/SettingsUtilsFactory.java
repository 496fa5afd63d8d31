/*
 * Wraps AppModule.provideCompletionNotifier as a Factory holding only the module.
 */
package app.di.settings;

import com.ralsavik.settingsmodule.utils.CompletionNotifier;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies CompletionNotifier from AppModule with no dependencies. Each get() calls
 * provideCompletionNotifier again.
 */
public final class SettingsUtilsFactory implements Factory<CompletionNotifier> {
  private final AppModule module;

  public SettingsUtilsFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public CompletionNotifier get() {
    // A null notifier becomes a NullPointerException carrying the message below.
    return Preconditions.checkNotNull(
        module.provideCompletionNotifier(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CompletionNotifier> create(AppModule module) {
    return new SettingsUtilsFactory(module);
  }
}
