/*
 * Supplies SettingsContract by resolving four dependencies, SettingsApi, AccountRepository,
 * TtsManager and SharedPreferences, and handing them to
 * SettingsPresenterModule.provideSettingsPresenter. The constructor and create only store the
 * module and providers; get() does the resolution and null-checks the presenter.
 */
package app.di.settings;

import android.content.SharedPreferences;

import app.settings.store.SettingsApi;

import com.ralsavik.domainmodule.utils.AccountRepository;
import com.ralsavik.settingsmodule.presenter.SettingsContract;
import com.ralsavik.settingsmodule.utils.TtsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SettingsPresenterFactory22 implements Factory<SettingsContract> {
  private final SettingsPresenterModule module;

  private final Provider<SettingsApi> settingsApiProvider;

  private final Provider<AccountRepository> accountRepositoryProvider;

  private final Provider<TtsManager> ttsManagerProvider;

  /**
   * Supplies the preferences passed last to provideSettingsPresenter.
   */
  private final Provider<SharedPreferences> preferencesProvider;

  /**
   * Parameter order after the module matches provideSettingsPresenter's argument order, and create
   * repeats it.
   */
  public SettingsPresenterFactory22(
      SettingsPresenterModule module,
      Provider<SettingsApi> settingsApiProvider,
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<TtsManager> ttsManagerProvider,
      Provider<SharedPreferences> preferencesProvider) {
    this.module = module;
    this.settingsApiProvider = settingsApiProvider;
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.ttsManagerProvider = ttsManagerProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public SettingsContract get() {
    // Arguments resolve left to right: settings API, account repository, TTS manager, then
    // preferences. No presenter is cached, so each get() asks the module again and a null result
    // becomes a NullPointerException.
    return Preconditions.checkNotNull(
        module.provideSettingsPresenter(
            settingsApiProvider.get(),
            accountRepositoryProvider.get(),
            ttsManagerProvider.get(),
            preferencesProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SettingsContract> create(
      SettingsPresenterModule module,
      Provider<SettingsApi> settingsApiProvider,
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<TtsManager> ttsManagerProvider,
      Provider<SharedPreferences> preferencesProvider) {
    return new SettingsPresenterFactory22(
        module,
        settingsApiProvider,
        accountRepositoryProvider,
        ttsManagerProvider,
        preferencesProvider);
  }
}
