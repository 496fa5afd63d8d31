/*
 * Produces LinkAccountPresenter for injection. get() resolves the settings API, account repository
 * and Gson in that order and passes them to the module, which returns a new
 * LinkAccountPresenterImpl on each call, so every injection gets its own presenter.
 */
package app.di.settings;

import javax.inject.Provider;
import com.google.gson.Gson;
import com.ralsavik.domainmodule.utils.AccountRepository;
import com.ralsavik.settingsmodule.presenter.LinkAccountPresenter;

import app.settings.store.SettingsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Produces LinkAccountPresenter via provideLinkAccountPresenter. The view comes from the module's
 * linkedAccountView, so it is null unless that constructor was used.
 */
public final class PasswordPresenterFactory implements Factory<LinkAccountPresenter> {
    private final SettingsPresenterModule module;

    private final Provider<SettingsApi> settingsApiProvider;

    private final Provider<AccountRepository> accountRepositoryProvider;

    /**
     * Gson is passed on to the presenter as its last constructor argument.
     */
    private final Provider<Gson> gsonProvider;

    /**
     * References are only stored; the dependencies are resolved lazily in get().
     */
    public PasswordPresenterFactory(final SettingsPresenterModule module, final Provider<SettingsApi> settingsApiProvider,
                                    final Provider<AccountRepository> accountRepositoryProvider,
                                    final Provider<Gson> gsonProvider) {
        this.module = module;
        this.settingsApiProvider = settingsApiProvider;
        this.accountRepositoryProvider = accountRepositoryProvider;
        this.gsonProvider = gsonProvider;
    }

    public static Factory<LinkAccountPresenter> create(final SettingsPresenterModule module, final Provider<SettingsApi> settingsApiProvider,
                                                 final Provider<AccountRepository> accountRepositoryProvider, final Provider<Gson> gsonProvider) {
        return new PasswordPresenterFactory(module, settingsApiProvider, accountRepositoryProvider, gsonProvider);
    }

    @Override
    public LinkAccountPresenter get() {
        // A null result throws NullPointerException, though the module method always returns a new
        // object.
        return Preconditions.checkNotNull(this.module.provideLinkAccountPresenter(this.settingsApiProvider.get(),
                this.accountRepositoryProvider.get(), this.gsonProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
