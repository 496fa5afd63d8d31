/*
 * Produces the NotificationActions object for injection. get() resolves four providers in a fixed
 * order, settings API, account repository, settings store, group-live repository, and passes them
 * to the module, which returns a new LiveSettingsCategoryPresenter on each call. The factory holds
 * only the module and the providers, so nothing is cached here and each get() builds a fresh
 * presenter.
 */
package app.di.settings;

import javax.inject.Provider;
import com.ralsavik.apiv3.grouplive.GroupLiveRepository;
import com.ralsavik.domainmodule.utils.AccountRepository;
import com.ralsavik.settingsmodule.presenter.NotificationActions;

import app.settings.store.SettingsApi;
import app.settings.store.SettingsStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Builds NotificationActions via provideLiveSettingsCategoryPresenter, which hands the module's ngUserView to
 * the presenter. That view is null unless the module came from the NgUserView constructor.
 */
public final class GroupLivePresenterFactory implements Factory<NotificationActions> {
    /**
     * Shared module instance; which of its constructors was used decides the view that each
     * presenter receives.
     */
    private final SettingsPresenterModule module;

    private final Provider<SettingsApi> settingsApiProvider;

    private final Provider<AccountRepository> accountRepositoryProvider;

    private final Provider<SettingsStore> settingsStoreProvider;

    private final Provider<GroupLiveRepository> groupLiveRepositoryProvider;

    /**
     * A null provider passed here is not detected until get() dereferences it.
     */
    public GroupLivePresenterFactory(final SettingsPresenterModule module,
                                     final Provider<SettingsApi> settingsApiProvider,
                                     final Provider<AccountRepository> accountRepositoryProvider,
                                     final Provider<SettingsStore> settingsStoreProvider,
                                     final Provider<GroupLiveRepository> groupLiveRepositoryProvider) {
        this.module = module;
        this.settingsApiProvider = settingsApiProvider;
        this.accountRepositoryProvider = accountRepositoryProvider;
        this.settingsStoreProvider = settingsStoreProvider;
        this.groupLiveRepositoryProvider = groupLiveRepositoryProvider;
    }

    public static Factory<NotificationActions> create(final SettingsPresenterModule module,
                                                final Provider<SettingsApi> settingsApiProvider,
                                                final Provider<AccountRepository> accountRepositoryProvider, final Provider<SettingsStore> settingsStoreProvider,
                                                final Provider<GroupLiveRepository> groupLiveRepositoryProvider) {
        return new GroupLivePresenterFactory(module, settingsApiProvider, accountRepositoryProvider,
                settingsStoreProvider, groupLiveRepositoryProvider);
    }

    @Override
    public NotificationActions get() {
        // Providers are called left to right, so the settings API is resolved first; a null from
        // the module throws NullPointerException, though provideLiveSettingsCategoryPresenter
        // always constructs a new object.
        return Preconditions.checkNotNull(this.module.provideLiveSettingsCategoryPresenter(this.settingsApiProvider.get(),
                this.accountRepositoryProvider.get(), this.settingsStoreProvider.get(), this.groupLiveRepositoryProvider
                .get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
