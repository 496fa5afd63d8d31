/*
 * Feeds a SettingsApi and an AccountRepository, each taken from its provider, into
 * SettingsPresenterModule.provideSchedulePresenter and returns the ScheduleActions it builds,
 * refusing null.
 */
package app.di.settings;

import app.settings.store.SettingsApi;

import com.ralsavik.domainmodule.utils.AccountRepository;
import com.ralsavik.settingsmodule.presenter.ScheduleActions;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies ScheduleActions through provideSchedulePresenter. No instance is kept, so each get()
 * goes through the module again.
 */
public final class PlaybackPresenterFactory implements Factory<ScheduleActions> {
  private final SettingsPresenterModule module;

  private final Provider<SettingsApi> settingsApiProvider;

  private final Provider<AccountRepository> accountRepositoryProvider;

  /**
   * The constructor and create take the same three arguments in the same order and only store
   * them; no provider is queried until get().
   */
  public PlaybackPresenterFactory(
      SettingsPresenterModule module,
      Provider<SettingsApi> settingsApiProvider,
      Provider<AccountRepository> accountRepositoryProvider) {
    this.module = module;
    this.settingsApiProvider = settingsApiProvider;
    this.accountRepositoryProvider = accountRepositoryProvider;
  }

  @Override
  public ScheduleActions get() {
    // The SettingsApi provider is queried before the AccountRepository provider, matching the
    // argument order of provideSchedulePresenter; a null presenter becomes a NullPointerException
    // with the message below.
    return Preconditions.checkNotNull(
        module.provideSchedulePresenter(
            settingsApiProvider.get(), accountRepositoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ScheduleActions> create(
      SettingsPresenterModule module,
      Provider<SettingsApi> settingsApiProvider,
      Provider<AccountRepository> accountRepositoryProvider) {
    return new PlaybackPresenterFactory(module, settingsApiProvider, accountRepositoryProvider);
  }
}
