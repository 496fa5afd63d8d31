/*
 * Binds ApiKeyProvider for injection by delegating to the app module on each get();
 * SettingsComponentImpl wraps it in DoubleCheck, so provideApiKeyProvider runs at most once per
 * component.
 */
package app.di.settings;

import app.network.api.ApiKeyProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies ApiKeyProvider from AppModule.provideApiKeyProvider and takes no dependencies. A null
 * result throws a NullPointerException.
 */
public final class SettingsCacheProviderFactory implements Factory<ApiKeyProvider> {
    private final AppModule module;

    public SettingsCacheProviderFactory(final AppModule module) {
        this.module = module;
    }

    public static Factory<ApiKeyProvider> create(final AppModule module) {
        return new SettingsCacheProviderFactory(module);
    }

    @Override
    public ApiKeyProvider get() {
        // No Context or other dependency is resolved before the module call.
        return Preconditions.checkNotNull(this.module.provideApiKeyProvider(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
