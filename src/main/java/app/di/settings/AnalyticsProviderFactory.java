/*
 * Supplies an InstagramAuth for injection by passing a Context, fetched from the context provider
 * on each get(), to AppModule.createInstagramAuth. The factory keeps no instance of its own; in
 * SettingsComponentImpl it is wrapped in DoubleCheck, which does the caching.
 */
package app.di.settings;

import javax.inject.Provider;
import android.content.Context;

import app.auth.instagram.InstagramAuth;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AnalyticsProviderFactory implements Factory<InstagramAuth> {
    private final AppModule module;

    private final Provider<Context> contextProvider;

    public AnalyticsProviderFactory(final AppModule module,
                                    final Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static Factory<InstagramAuth> create(final AppModule module,
                                          final Provider<Context> contextProvider) {
        return new AnalyticsProviderFactory(module, contextProvider);
    }

    @Override
    public InstagramAuth get() {
        // The Context is resolved before the module call; a null from createInstagramAuth throws
        // NullPointerException with this message instead of being injected.
        return Preconditions.checkNotNull(this.module.createInstagramAuth(this.contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
