/*
 * Supplies NgWordActions by resolving a SettingsApi and an AccountRepository and passing both to
 * SettingsPresenterModule.provideNgWordPresenter, then rejecting a null result.
 */
package app.di.settings;

import app.settings.store.SettingsApi;

import com.ralsavik.domainmodule.utils.AccountRepository;
import com.ralsavik.settingsmodule.presenter.NgWordActions;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SettingsPresenterFactory2 implements Factory<NgWordActions> {
  private final SettingsPresenterModule module;

  private final Provider<SettingsApi> settingsApiProvider;

  private final Provider<AccountRepository> accountRepositoryProvider;

  /**
   * Only stores the module and both providers; nothing is resolved until get().
   */
  public SettingsPresenterFactory2(
      SettingsPresenterModule module,
      Provider<SettingsApi> settingsApiProvider,
      Provider<AccountRepository> accountRepositoryProvider) {
    this.module = module;
    this.settingsApiProvider = settingsApiProvider;
    this.accountRepositoryProvider = accountRepositoryProvider;
  }

  @Override
  public NgWordActions get() {
    // SettingsApi is resolved before AccountRepository; each get() builds the presenter anew,
    // since this factory caches nothing.
    return Preconditions.checkNotNull(
        module.provideNgWordPresenter(settingsApiProvider.get(), accountRepositoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<NgWordActions> create(
      SettingsPresenterModule module,
      Provider<SettingsApi> settingsApiProvider,
      Provider<AccountRepository> accountRepositoryProvider) {
    return new SettingsPresenterFactory2(module, settingsApiProvider, accountRepositoryProvider);
  }
}
