/*
 * Exercises the transport that DefaultTransportFactory builds from the supplied executor, backend
 * registry, work scheduler, event store and guard. A registered backend's event must be decorated,
 * persisted, scheduled once and reported as a success. An unregistered backend must reach the
 * callback as an error, with nothing stored or scheduled. The proxy store and the anonymous
 * scheduler record their calls into lists that the tests read afterwards. The last test builds the
 * scheduler config and work scheduler from their own factories and checks that scheduling leaves
 * one job pending in the platform JobScheduler.
 */
package app.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;
import android.content.Context;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.EncodedPayload;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.backends.BackendRequest;
import com.google.android.datatransport.runtime.backends.BackendResponse;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.datatransport.runtime.time.Clock;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefaultTransportTest {
    /**
     * The second argument of each persist call, which is the event as the transport handed it to
     * the store.
     */
    private final List<Object> stored = new ArrayList<>();
    /**
     * One "backend:attempt" entry per schedule call.
     */
    private final List<String> scheduled = new ArrayList<>();
    /**
     * Each value passed to the schedule callback, where null means success.
     */
    private final List<Exception> results = new ArrayList<>();

    private final EventStore store = (EventStore) Proxy.newProxyInstance(EventStore.class.getClassLoader(),
            new Class<?>[]{EventStore.class}, (proxy, method, args) -> {
                if (method.getName().equals("persist")) stored.add(args[1]);
                // Every store method other than persist gets a default matching its return type: 0
                // for long, false for boolean, null otherwise. A null returned for a primitive
                // would throw on unboxing.
                return method.getReturnType() == long.class ? 0L : method.getReturnType() == boolean.class ? false : null;
            });

    private final WorkScheduler scheduler = new WorkScheduler() {
        @Override
        public void schedule(TransportContext context, int attempt) {
            scheduled.add(context.getBackendName() + ":" + attempt);
        }

        @Override
        public void schedule(TransportContext context, int attempt, boolean force) {
            // The forced variant records the same entry, so these tests do not tell forced
            // scheduling apart.
            schedule(context, attempt);
        }
    };

    private final SynchronizationGuard guard = new SynchronizationGuard() {
        @Override
        public <T> T runCriticalSection(CriticalSection<T> section) {
            // Runs the section at once on the caller's thread, without any lock.
            return section.execute();
        }
    };

    private final TransportBackend backend = new TransportBackend() {
        @Override
        public EventInternal decorate(EventInternal event) {
            return event.toBuilder().addMetadata("decorated", "yes").build();
        }

        @Override
        public BackendResponse send(BackendRequest request) {
            return BackendResponse.fatalError();
        }
    };

    private final EventInternal event = EventInternal.builder().setTransportName("faces").setEventMillis(1).setUptimeMillis(2)
            .setEncodedPayload(new EncodedPayload(Encoding.of("json"), "{}".getBytes())).build();

    private DefaultTransport transport() {
        // Runnable::run as the executor does the scheduling work synchronously, so the lists are
        // filled by the time schedule returns. The registry knows only "cct"; any other name
        // yields null.
        return DefaultTransportFactory.create(() -> Runnable::run, () -> name -> name.equals("cct") ? backend : null,
                () -> scheduler, () -> store, () -> guard).get();
    }

    @Test
    public void sendStoresDecoratedEventAndSchedulesIt() {
        transport().schedule(TransportContext.builder().setBackendName("cct").build(), event, results::add);

        assertEquals(1, stored.size());
        assertEquals("yes", ((EventInternal) stored.get(0)).get("decorated"));
        // The first upload is scheduled as attempt 1.
        assertEquals(List.of("cct:1"), scheduled);
        assertEquals(1, results.size());
        assertNull(results.get(0));
    }

    @Test
    public void unregisteredBackendReachesCallbackAndStoresNothing() {
        transport().schedule(TransportContext.builder().setBackendName("none").build(), event, results::add);

        assertTrue(stored.isEmpty());
        assertTrue(scheduled.isEmpty());
        assertTrue(results.get(0) instanceof IllegalArgumentException);
        assertEquals("Transport backend 'none' is not registered", results.get(0).getMessage());
    }

    @Test
    public void factoriesGiveRealSchedulerAndConfig() {
        Context context = RuntimeEnvironment.getApplication();
        Clock clock = () -> 1000L;
        SchedulerConfig config = SchedulerConfigFactory.create(() -> clock).get();
        // The clock stands at 1000 ms and the event's time at 61000 ms, which is 60000 ms away, so
        // the delay can be no shorter.
        assertTrue(config.getScheduleDelay(Priority.DEFAULT, 61000L, 1) >= 60000L);

        WorkScheduler real = WorkSchedulerFactory.create(() -> context, () -> store, () -> config, () -> clock).get();
        real.schedule(TransportContext.builder().setBackendName("cct").build(), 1);

        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Exactly one pending job shows that scheduling went through the platform JobScheduler.
        assertEquals(1, jobs.getAllPendingJobs().size());
    }
}
