/*
 * Exposes AppModule.provideDomainUtils as the source of AcceptLanguageProvider, calling it anew on
 * each get and throwing instead of returning null.
 */
package com.ralsavik.TCLive.di;

import com.ralsavik.domainmodule.utils.AcceptLanguageProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideUtilFactory implements Factory<AcceptLanguageProvider> {
    private final AppModule module;

    public ProvideUtilFactory(AppModule module) {
        this.module = module;
    }

    public static ProvideUtilFactory create(AppModule module) {
        return new ProvideUtilFactory(module);
    }

    /**
     * Takes no other dependencies, so the module instance alone decides the result; a null result
     * makes Preconditions.checkNotNull throw.
     */
    public static AcceptLanguageProvider provideUtil(AppModule instance) {
        AcceptLanguageProvider provideDomainUtils = instance.provideDomainUtils();
        Preconditions.checkNotNull(provideDomainUtils, "Cannot return null from a non-@Nullable @Provides method");
        return provideDomainUtils;
    }

    @Override
    public AcceptLanguageProvider get() {
        return provideUtil(module);
    }
}
