/*
 * Wires four providers (context, event store, scheduler config, clock) into the module method that
 * builds the scheduler, fetching each value anew on every get and rejecting a null result.
 */
package app.transport;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import com.google.android.datatransport.runtime.time.Clock;

/**
 * Supplies a WorkScheduler built by WorkSchedulerModule.
 */
public final class WorkSchedulerFactory implements Factory<WorkScheduler> {

    /**
     * Only providers are held; nothing is resolved until get.
     */
    private final Provider<Context> contextProvider;
    private final Provider<EventStore> storeProvider;
    private final Provider<SchedulerConfig> configProvider;
    private final Provider<Clock> clockProvider;

    public WorkSchedulerFactory(Provider<Context> contextProvider, Provider<EventStore> storeProvider, Provider<SchedulerConfig> configProvider,
                          Provider<Clock> clockProvider) {

        this.contextProvider = contextProvider;
        this.storeProvider = storeProvider;
        this.configProvider = configProvider;
        this.clockProvider = clockProvider;
    }

    /**
     * Equivalent to the constructor; no argument checks are made.
     */
    public static WorkSchedulerFactory create(Provider<Context> contextProvider, Provider<EventStore> storeProvider, Provider<SchedulerConfig> configProvider, Provider<Clock> clockProvider) {

        return new WorkSchedulerFactory(contextProvider, storeProvider, configProvider, clockProvider);
    }

    public static WorkScheduler provideWorkScheduler(Context context, EventStore store, SchedulerConfig config, Clock clock) {

        // Preconditions.checkNotNull throws NullPointerException with this message when the module
        // returns null, so callers never receive a null scheduler.
        return Preconditions.checkNotNull(WorkSchedulerModule.workScheduler(context, store, config, clock)
                , "Cannot return null from a non-@Nullable @Provides method");

    }

    @Override
    public WorkScheduler get() {

        // Values are pulled in parameter order on each call and no scheduler is cached, so each
        // get builds a new one.
        return provideWorkScheduler(contextProvider.get(), storeProvider.get(), configProvider.get(), clockProvider.get());
    }
}
