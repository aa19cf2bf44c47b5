package app.transport;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.time.Clock;

/**
 * Makes the default scheduler config, timed by the given clock.
 */
final class SchedulerConfigModule {
    private SchedulerConfigModule() {
    }

    static SchedulerConfig schedulerConfig(Clock clock) {
        return SchedulerConfig.getDefault(clock);
    }
}
