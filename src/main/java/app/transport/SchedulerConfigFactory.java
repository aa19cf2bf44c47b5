/*
 * Factory that supplies a SchedulerConfig built by SchedulerConfigModule from a Clock taken from
 * its provider on each get.
 */
package app.transport;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import com.google.android.datatransport.runtime.time.Clock;

public final class SchedulerConfigFactory implements Factory<SchedulerConfig> {

    private final Provider<Clock> clockProvider;

    public SchedulerConfigFactory(Provider<Clock> clockProvider) {
        this.clockProvider = clockProvider;
    }

    public static SchedulerConfig provideSchedulerConfig(Clock clock) {

        // A null from the module becomes a NullPointerException with this message instead of being
        // returned.
        return Preconditions.checkNotNull(SchedulerConfigModule.schedulerConfig(clock)
                , "Cannot return null from a non-@Nullable @Provides method");
    }

    public static SchedulerConfigFactory create(Provider<Clock> clockProvider) {
        return new SchedulerConfigFactory(clockProvider);
    }

    @Override
    public SchedulerConfig get() {
        // A clock is requested and a new config built on every call.
        return provideSchedulerConfig(clockProvider.get());
    }
}
