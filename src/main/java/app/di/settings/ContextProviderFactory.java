/*
 * Exposes the Context held by AppModule as an injectable binding; get() asks provideContext each
 * time and rejects a null result with NullPointerException.
 */
package app.di.settings;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextProviderFactory implements Factory<Context> {
    private final AppModule module;

    public ContextProviderFactory(final AppModule module) {
        this.module = module;
    }

    public static Factory<Context> create(final AppModule module) {
        return new ContextProviderFactory(module);
    }

    @Override
    public Context get() {
        // SettingsComponentImpl wraps this factory in DoubleCheck, so provideContext runs once per
        // component.
        return Preconditions.checkNotNull(this.module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
