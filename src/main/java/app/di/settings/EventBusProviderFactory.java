/*
 * Supplies the EventBus binding from AppModule.provideEventBus and rejects a null result with
 * NullPointerException; the component caches it with DoubleCheck, so getEventBus returns the same
 * instance each call.
 */
package app.di.settings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import org.greenrobot.eventbus.EventBus;

public final class EventBusProviderFactory implements Factory<EventBus> {
    private final AppModule module;

    public EventBusProviderFactory(final AppModule module) {
        this.module = module;
    }

    public static Factory<EventBus> create(final AppModule module) {
        return new EventBusProviderFactory(module);
    }

    @Override
    public EventBus get() {
        return Preconditions.checkNotNull(this.module.provideEventBus(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
