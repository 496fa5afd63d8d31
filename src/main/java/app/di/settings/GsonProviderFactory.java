package app.di.settings;

import com.google.gson.e_2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the e_2 instance from AppModule.provideGson. A null from the module throws a
 * NullPointerException.
 */
public final class GsonProviderFactory implements Factory<e_2> {
    private final AppModule module;

    public GsonProviderFactory(final AppModule module) {
        this.module = module;
    }

    public static Factory<e_2> create(final AppModule module) {
        return new GsonProviderFactory(module);
    }

    @Override
    public e_2 get() {
        return Preconditions.checkNotNull(this.module.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
