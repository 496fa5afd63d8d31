/*
 * Builds an InstagramParser for the dependency graph. Each get first pulls a Gson from the
 * injected provider, then passes it to AppModule.provideInstagramHelper, and throws rather than
 * return a null parser.
 */
package com.ralsavik.TCLive.di;

import com.google.gson.Gson;
import com.ralsavik.TCLive.intagram.InstagramParser;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideInstagramParserFactory implements Factory<InstagramParser> {
    private final AppModule module;
    /**
     * Resolved on each get call, not at construction, so the scoping of this provider decides
     * whether parsers share one Gson.
     */
    private final Provider<Gson> gsonProvider;

    public ProvideInstagramParserFactory(AppModule module, Provider<Gson> gsonProvider) {
        this.module = module;
        this.gsonProvider = gsonProvider;
    }

    public static ProvideInstagramParserFactory create(AppModule module, Provider<Gson> gsonProvider) {
        return new ProvideInstagramParserFactory(module, gsonProvider);
    }

    /**
     * Throws through Preconditions.checkNotNull when the module method returns null.
     */
    public static InstagramParser provideInstagramParser(AppModule instance, Gson gson) {
        InstagramParser provideInstagramHelper = instance.provideInstagramHelper(gson);
        Preconditions.checkNotNull(provideInstagramHelper, "Cannot return null from a non-@Nullable @Provides method");
        return provideInstagramHelper;
    }

    @Override
    public InstagramParser get() {
        return provideInstagramParser(module, gsonProvider.get());
    }
}
