/*
 * Binds AccountRepository for injection; SettingsComponentImpl caches it through DoubleCheck so
 * getAccountRepository returns one object per component.
 */
package app.di.settings;

import com.ralsavik.domainmodule.utils.AccountRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies AccountRepository from AppModule.provideAccountRepository with no dependencies. A null
 * result is rejected with a NullPointerException.
 */
public final class UtilsProviderFactory implements Factory<AccountRepository> {
    private final AppModule module;

    public UtilsProviderFactory(final AppModule module) {
        this.module = module;
    }

    public static Factory<AccountRepository> create(final AppModule module) {
        return new UtilsProviderFactory(module);
    }

    @Override
    public AccountRepository get() {
        // A direct call to this factory skips that cache and asks the module again; nothing here
        // stores the result.
        return Preconditions.checkNotNull(this.module.provideAccountRepository(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
