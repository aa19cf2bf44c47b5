package app.transport;

import android.content.Context;

import di.Factory;
import di.Preconditions;

import inject.Provider;

import persistence.EventStore;

import scheduling.EventScheduler;
import scheduling.SchedulerConfig;

import time.Clock;

/**
 * Supplies an EventScheduler built by EventSchedulerModule.
 */
public final class EventSchedulerFactory implements Factory<EventScheduler> {

    private final Provider<Context> contextProvider;
    private final Provider<EventStore> storeProvider;
    private final Provider<SchedulerConfig> configProvider;
    private final Provider<Clock> clockProvider;

    /**
     * Only the providers are stored; the context, store, config and clock are resolved later, in
     * get().
     */
    public EventSchedulerFactory(Provider<Context> contextProvider, Provider<EventStore> storeProvider, Provider<SchedulerConfig> configProvider,
                          Provider<Clock> clockProvider) {

        this.contextProvider = contextProvider;
        this.storeProvider = storeProvider;
        this.configProvider = configProvider;
        this.clockProvider = clockProvider;
    }

    public static EventSchedulerFactory create(Provider<Context> contextProvider, Provider<EventStore> storeProvider, Provider<SchedulerConfig> configProvider, Provider<Clock> clockProvider) {

        return new EventSchedulerFactory(contextProvider, storeProvider, configProvider, clockProvider);
    }

    public static EventScheduler provideEventScheduler(Context context, EventStore store, SchedulerConfig config, Clock clock) {

        // A null from the module method is turned into a failure here instead of being returned.
        return Preconditions.checkNotNull(EventSchedulerModule.eventScheduler(context, store, config, clock)
                , "Cannot return null from a non-@Nullable @Provides method");

    }

    @Override
    public EventScheduler get() {

        // Each call resolves the providers and asks the module for a scheduler again, with nothing
        // cached here.
        return provideEventScheduler(contextProvider.get(), storeProvider.get(), configProvider.get(), clockProvider.get());
    }
}
