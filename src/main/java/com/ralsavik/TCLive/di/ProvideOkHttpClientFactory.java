/*
 * Yields an OkHttpClient on every get call by resolving a Context from its provider and passing it
 * to AppModule.provideOkHttpClient. A null client is rejected with an exception rather than
 * returned.
 */
package com.ralsavik.TCLive.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
    private final AppModule module;
    /**
     * Context source; its get is called once per factory get, not when the factory is built.
     */
    private final Provider<Context> context;

    public ProvideOkHttpClientFactory(AppModule module, Provider<Context> context) {
        this.module = module;
        this.context = context;
    }

    public static ProvideOkHttpClientFactory create(AppModule module, Provider<Context> context) {
        return new ProvideOkHttpClientFactory(module, context);
    }

    /**
     * Static form for callers that already hold both the module and a Context.
     */
    public static OkHttpClient provideOkHttpClient(AppModule instance, Context context) {
        OkHttpClient provideOkHttpClient = instance.provideOkHttpClient(context);
        Preconditions.checkNotNull(provideOkHttpClient, "Cannot return null from a non-@Nullable @Provides method");
        return provideOkHttpClient;
    }

    @Override
    public OkHttpClient get() {
        return provideOkHttpClient(module, context.get());
    }
}
