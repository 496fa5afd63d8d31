/*
 * Wires the settings repository binding. get() resolves the hash repository before the settings
 * store, passes both to the presenter module and null-checks the result, and
 * provideSettingsRepository constructs a new SettingsRepository on each call, so every get()
 * yields a fresh object.
 */
package app.di.settings;

import javax.inject.Provider;
import app.settings.repository.SettingsRepository;
import app.settings.store.HashRepository;
import app.settings.store.SettingsStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Builds SettingsRepository through SettingsPresenterModule.provideSettingsRepository. Both
 * dependencies are fetched from their providers on every get(), so the factory itself keeps no
 * instance.
 */
public final class ChatPresenterFactory implements Factory<SettingsRepository> {
    private final SettingsPresenterModule module;

    private final Provider<HashRepository> hashRepositoryProvider;

    private final Provider<SettingsStore> settingsStoreProvider;

    /**
     * Providers are only stored here and never called, so their dependencies are resolved lazily
     * when get() runs.
     */
    public ChatPresenterFactory(final SettingsPresenterModule module,
                                final Provider<HashRepository> hashRepositoryProvider, final Provider<SettingsStore> settingsStoreProvider) {
        this.module = module;
        this.hashRepositoryProvider = hashRepositoryProvider;
        this.settingsStoreProvider = settingsStoreProvider;
    }

    public static Factory<SettingsRepository> create(final SettingsPresenterModule module,
                                              final Provider<HashRepository> hashRepositoryProvider, final Provider<SettingsStore> settingsStoreProvider) {
        return new ChatPresenterFactory(module, hashRepositoryProvider, settingsStoreProvider);
    }

    @Override
    public SettingsRepository get() {
        // provideSettingsRepository always returns a new object, so the check only enforces the
        // non-null contract; it would throw NullPointerException if that method ever returned
        // null.
        return Preconditions.checkNotNull(this.module.provideSettingsRepository(this.hashRepositoryProvider.get(), this.settingsStoreProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
