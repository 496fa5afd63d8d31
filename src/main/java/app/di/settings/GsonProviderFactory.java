package app.di.settings;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the Gson instance from AppModule.provideGson. A null from the module throws a
 * NullPointerException.
 */
public final class GsonProviderFactory implements Factory<Gson> {
    private final AppModule module;

    public GsonProviderFactory(final AppModule module) {
        this.module = module;
    }

    public static Factory<Gson> create(final AppModule module) {
        return new GsonProviderFactory(module);
    }

    @Override
    public Gson get() {
        return Preconditions.checkNotNull(this.module.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
