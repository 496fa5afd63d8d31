/*
 * Produces SharedPreferences through AppModule.providePreferences, feeding it a Context taken from
 * the provider at the moment get runs. Nothing is cached here, so each get repeats the module
 * call, and a null result makes Preconditions.checkNotNull throw.
 */
package com.ralsavik.TCLive.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideSharedPreferencesFactory implements Factory<SharedPreferences> {
    private final AppModule module;
    /**
     * Supplies the Context that is forwarded to providePreferences.
     */
    private final Provider<Context> context;

    public ProvideSharedPreferencesFactory(AppModule module, Provider<Context> context) {
        this.module = module;
        this.context = context;
    }

    public static ProvideSharedPreferencesFactory create(AppModule module, Provider<Context> context) {
        return new ProvideSharedPreferencesFactory(module, context);
    }

    /**
     * Returns the module's preferences unchanged, or throws with the message below if they are
     * null.
     */
    public static SharedPreferences provideSharedPreferences(AppModule instance, Context context) {
        SharedPreferences providePreferences = instance.providePreferences(context);
        Preconditions.checkNotNull(providePreferences, "Cannot return null from a non-@Nullable @Provides method");
        return providePreferences;
    }

    @Override
    public SharedPreferences get() {
        return provideSharedPreferences(module, context.get());
    }
}
