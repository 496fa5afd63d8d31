package app.di.settings;

import javax.inject.Provider;
import com.ralsavik.settingsmodule.presenter.AccountActions;

import app.settings.store.SettingsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Produces AccountActions via provideAccountPresenter, which needs only the settings API. The view
 * comes from the module's accountView, which is null unless that constructor was used.
 */
public final class UserPresenterFactory implements Factory<AccountActions> {
    private final SettingsPresenterModule module;

    private final Provider<SettingsApi> settingsApiProvider;

    public UserPresenterFactory(final SettingsPresenterModule module,
                                final Provider<SettingsApi> settingsApiProvider) {
        this.module = module;
        this.settingsApiProvider = settingsApiProvider;
    }

    public static Factory<AccountActions> create(final SettingsPresenterModule module,
                                           final Provider<SettingsApi> settingsApiProvider) {
        return new UserPresenterFactory(module, settingsApiProvider);
    }

    /**
     * The API provider is resolved on each call, and a null presenter throws a
     * NullPointerException.
     */
    @Override
    public AccountActions get() {
        return Preconditions.checkNotNull(this.module.provideAccountPresenter(this.settingsApiProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
