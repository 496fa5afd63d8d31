/*
 * Binds AcceptLanguageProvider for injection; SettingsComponentImpl wraps this factory in
 * DoubleCheck, so provideAcceptLanguageProvider runs once and getAcceptLanguageProvider then
 * returns that cached object.
 */
package app.di.settings;

import com.ralsavik.domainmodule.utils.AcceptLanguageProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies AcceptLanguageProvider from AppModule.provideAcceptLanguageProvider with no dependencies. A null
 * result throws a NullPointerException.
 */
public final class UserPrefsProviderFactory implements Factory<AcceptLanguageProvider> {
    private final AppModule module;

    public UserPrefsProviderFactory(final AppModule module) {
        this.module = module;
    }

    public static Factory<AcceptLanguageProvider> create(final AppModule module) {
        return new UserPrefsProviderFactory(module);
    }

    @Override
    public AcceptLanguageProvider get() {
        // Each direct get() on this factory asks the module again; only the wrapper caches.
        return Preconditions.checkNotNull(this.module.provideAcceptLanguageProvider(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
