package app.transport;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.time.Clock;

/**
 * Makes the scheduler that wakes the uploader for stored events.
 */
final class WorkSchedulerModule {
    private WorkSchedulerModule() {
    }

    /**
     * JobScheduler does the work; the clock is taken for the module's signature.
     */
    static WorkScheduler workScheduler(Context context, EventStore store, SchedulerConfig config, Clock clock) {
        return new JobInfoScheduler(context, store, config);
    }
}
