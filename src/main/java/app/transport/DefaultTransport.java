package app.transport;

import backends.BackendRegistry;
import backends.TransportBackend;

import callbacks.TransportCallback;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import persistence.EventStore;

import runtime.EventInternal;
import runtime.TransportConstants;
import runtime.TransportContext;

import scheduling.EventScheduler;

import synchronization.SynchronizationGuard;

/**
 * Hands events to a named backend, then persists and schedules them under the synchronization
 * guard.
 */
public class DefaultTransport implements Transport {

    /**
     * Log records from this class appear under the TransportConstants logger name, not this
     * class's name.
     */
    private static final Logger logger = Logger.getLogger(TransportConstants.class.getName());

    private final Executor executor;
    private final BackendRegistry backendRegistry;
    private final EventScheduler scheduler;
    private final EventStore store;
    private final SynchronizationGuard guard;

    public DefaultTransport(
            Executor executor, BackendRegistry backendRegistry, EventScheduler scheduler, EventStore store, SynchronizationGuard guard) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.scheduler = scheduler;
        this.store = store;
        this.guard = guard;
    }

    @Override
    public void send(final TransportContext transportContext, final EventInternal eventInternal, final TransportCallback callback) {
        // Returns at once; backend lookup, preparation, storage and the callback all run on the
        // executor.
        executor.execute(() -> scheduleEvent(transportContext, callback, eventInternal));
    }

    private void scheduleEvent(TransportContext transportContext, TransportCallback callback, EventInternal eventInternal) {

        try {

            // An unknown backend name is reported to the callback as an IllegalArgumentException,
            // with nothing stored.
            TransportBackend backend = backendRegistry.get(transportContext.getBackendName());
            if (backend == null) {
                String errorMessage = String.format("Transport backend '%s' is not registered", transportContext.getBackendName());
                logger.warning(errorMessage);
                callback.onScheduled(new IllegalArgumentException(errorMessage));
                return;
            }

            // Only the prepared event is stored; the incoming one is not persisted.
            EventInternal newEventInternal = backend.prepare(eventInternal);

            // Persisting and scheduling share one guarded unit, with persist always first.
            guard.runGuarded(() -> storeAndSchedule(transportContext, newEventInternal));

            // Reached only after the guarded unit returns without throwing.
            callback.onScheduled(null);

        } catch (Exception e) {
            logger.warning("Error scheduling event " + e.getMessage());
            callback.onScheduled(e);
        }
    }

    private Object storeAndSchedule(TransportContext context, EventInternal eventInternal) {

        store.persist(context, eventInternal);
        scheduler.schedule(context, 1);

        // The null exists only because the guarded unit must return a value.
        return null;
    }

}
