/*
 * Binds LanguageProvider for injection; each get() delegates to the app module, and
 * SettingsComponentImpl caches the first result through DoubleCheck so later calls return the same
 * object.
 */
package app.di.settings;

import com.ralsavik.domainmodule.utils.LanguageProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies LanguageProvider from AppModule.provideLanguageProvider with no dependencies. A null result
 * is rejected with a NullPointerException.
 */
public final class DomainUtilsProviderFactory implements Factory<LanguageProvider> {
    private final AppModule module;

    public DomainUtilsProviderFactory(final AppModule module) {
        this.module = module;
    }

    public static Factory<LanguageProvider> create(final AppModule module) {
        return new DomainUtilsProviderFactory(module);
    }

    @Override
    public LanguageProvider get() {
        // provideLanguageProvider takes no arguments, so this factory needs no providers.
        return Preconditions.checkNotNull(this.module.provideLanguageProvider(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
