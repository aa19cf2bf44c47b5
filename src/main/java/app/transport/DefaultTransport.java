package app.transport;

import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.backends.TransportBackend;

import com.google.android.datatransport.TransportScheduleCallback;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.android.datatransport.runtime.TransportContext;

import com.google.android.datatransport.runtime.scheduling.Scheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

/**
 * Hands events to a named backend, then persists and schedules them under the synchronization
 * guard.
 */
public class DefaultTransport implements Scheduler {

    /**
     * Log records from this class appear under the TransportRuntime logger name, not this
     * class's name.
     */
    private static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());

    private final Executor executor;
    private final BackendRegistry backendRegistry;
    private final WorkScheduler scheduler;
    private final EventStore store;
    private final SynchronizationGuard guard;

    public DefaultTransport(
            Executor executor, BackendRegistry backendRegistry, WorkScheduler scheduler, EventStore store, SynchronizationGuard guard) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.scheduler = scheduler;
        this.store = store;
        this.guard = guard;
    }

    @Override
    public void schedule(final TransportContext transportContext, final EventInternal eventInternal, final TransportScheduleCallback callback) {
        // Returns at once; backend lookup, decoration, storage and the callback all run on the
        // executor.
        executor.execute(() -> scheduleEvent(transportContext, callback, eventInternal));
    }

    private void scheduleEvent(TransportContext transportContext, TransportScheduleCallback callback, EventInternal eventInternal) {

        try {

            // An unknown backend name is reported to the callback as an IllegalArgumentException,
            // with nothing stored.
            TransportBackend backend = backendRegistry.get(transportContext.getBackendName());
            if (backend == null) {
                String errorMessage = String.format("Transport backend '%s' is not registered", transportContext.getBackendName());
                logger.warning(errorMessage);
                callback.onSchedule(new IllegalArgumentException(errorMessage));
                return;
            }

            // Only the decorated event is stored; the incoming one is not persisted.
            EventInternal decoratedEvent = backend.decorate(eventInternal);

            // Persisting and scheduling share one critical section, with persist always first.
            guard.runCriticalSection(() -> storeAndSchedule(transportContext, decoratedEvent));

            // Reached only after the critical section returns without throwing.
            callback.onSchedule(null);

        } catch (Exception e) {
            logger.warning("Error scheduling event " + e.getMessage());
            callback.onSchedule(e);
        }
    }

    private Object storeAndSchedule(TransportContext context, EventInternal eventInternal) {

        store.persist(context, eventInternal);
        scheduler.schedule(context, 1);

        // The null exists only because the critical section must return a value.
        return null;
    }

}
