/*
 * Produces LiveSettingsActions for injection by resolving the settings store, completion notifier,
 * account repository and settings API, in that order, and passing them to the presenter module.
 * The module builds a new LiveSettingsPresenter on every call, so nothing is cached here and any
 * reuse must come from the caller. Dependencies are resolved lazily at get(), not at construction.
 */
package app.di.settings;

import javax.inject.Provider;
import com.ralsavik.domainmodule.utils.AccountRepository;
import com.ralsavik.settingsmodule.presenter.LiveSettingsActions;
import com.ralsavik.settingsmodule.utils.CompletionNotifier;

import app.settings.store.SettingsApi;
import app.settings.store.SettingsStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Builds LiveSettingsActions through provideLiveSettingsPresenter. The presenter's view comes from
 * the module, so it is null unless the module was built with a LiveSettingsView.
 */
public final class LiveSettingsPresenterFactory implements Factory<LiveSettingsActions> {
    /**
     * Module whose liveSettingsView is handed to each presenter built here.
     */
    private final SettingsPresenterModule module;

    private final Provider<SettingsStore> settingsStoreProvider;

    private final Provider<CompletionNotifier> completionNotifierProvider;

    private final Provider<AccountRepository> accountRepositoryProvider;

    private final Provider<SettingsApi> settingsApiProvider;

    /**
     * The constructor only stores references; no provider is called until get().
     */
    public LiveSettingsPresenterFactory(final SettingsPresenterModule module,
                                        final Provider<SettingsStore> settingsStoreProvider,
                                        final Provider<CompletionNotifier> completionNotifierProvider,
                                        final Provider<AccountRepository> accountRepositoryProvider,
                                        final Provider<SettingsApi> settingsApiProvider) {
        this.module = module;
        this.settingsStoreProvider = settingsStoreProvider;
        this.completionNotifierProvider = completionNotifierProvider;
        this.accountRepositoryProvider = accountRepositoryProvider;
        this.settingsApiProvider = settingsApiProvider;
    }

    public static Factory<LiveSettingsActions> create(final SettingsPresenterModule module,
                                               final Provider<SettingsStore> settingsStoreProvider,
                                               final Provider<CompletionNotifier> completionNotifierProvider,
                                               final Provider<AccountRepository> accountRepositoryProvider,
                                               final Provider<SettingsApi> settingsApiProvider) {
        return new LiveSettingsPresenterFactory(module, settingsStoreProvider, completionNotifierProvider,
                accountRepositoryProvider, settingsApiProvider);
    }

    @Override
    public LiveSettingsActions get() {
        // Argument order follows the module signature: store, notifier, repository, then API. Each
        // call builds a new presenter, and a null result would throw NullPointerException with the
        // message below.
        return Preconditions.checkNotNull(this.module.provideLiveSettingsPresenter(this.settingsStoreProvider.get(),
                this.completionNotifierProvider.get(), this.accountRepositoryProvider.get(),
                this.settingsApiProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
