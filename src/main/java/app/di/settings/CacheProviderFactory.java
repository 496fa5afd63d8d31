/*
 * Supplies an AccountParamResolver by passing a freshly fetched Context to AppModule.createAuthApi
 * on every get(). SettingsComponentImpl wraps it in DoubleCheck and also hands that cached
 * provider to the Retrofit factory.
 */
package app.di.settings;

import javax.inject.Provider;
import android.content.Context;

import app.network.api.AccountParamResolver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CacheProviderFactory implements Factory<AccountParamResolver> {
    private final AppModule module;

    private final Provider<Context> contextProvider;

    public CacheProviderFactory(final AppModule module, final Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static Factory<AccountParamResolver> create(final AppModule module, final Provider<Context> contextProvider) {
        return new CacheProviderFactory(module, contextProvider);
    }

    @Override
    public AccountParamResolver get() {
        // The Context is fetched first, then createAuthApi runs; a null result throws
        // NullPointerException rather than reaching the caller.
        return Preconditions.checkNotNull(this.module.createAuthApi(this.contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
