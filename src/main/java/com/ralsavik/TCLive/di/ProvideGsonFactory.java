/*
 * Supplies a Gson instance to the dependency graph by calling AppModule.provideGson each time get
 * runs, and throws instead of returning a null result.
 */
package com.ralsavik.TCLive.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideGsonFactory implements Factory<Gson> {
    private final AppModule module;

    public ProvideGsonFactory(AppModule module) {
        this.module = module;
    }

    public static ProvideGsonFactory create(AppModule module) {
        return new ProvideGsonFactory(module);
    }

    /**
     * Static form for callers that hold only the module; Preconditions.checkNotNull throws with
     * the given message if provideGson returns null.
     */
    public static Gson provideGson(AppModule instance) {
        Gson provideGson = instance.provideGson();
        Preconditions.checkNotNull(provideGson, "Cannot return null from a non-@Nullable @Provides method");
        return provideGson;
    }

    @Override
    public Gson get() {
        return provideGson(module);
    }
}
