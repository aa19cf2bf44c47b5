/*
 * Dependency-injection factory for DefaultTransport: it holds one provider per constructor
 * argument and, on each get, asks every provider for a value and builds a new transport from them.
 * create wraps the providers in a factory, while newInstance skips providers and constructs
 * directly from ready values.
 */
package app.transport;

import com.google.android.datatransport.runtime.backends.BackendRegistry;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

import javax.inject.Provider;

import java.util.concurrent.Executor;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class DefaultTransportFactory implements Factory<DefaultTransport> {

    /**
     * Providers are stored rather than their values, so values are fetched only when get runs,
     * once per call.
     */
    private final Provider<Executor> executorProvider;
    private final Provider<BackendRegistry> backendRegistryProvider;
    private final Provider<WorkScheduler> schedulerProvider;
    private final Provider<EventStore> storeProvider;
    private final Provider<SynchronizationGuard> guardProvider;

    public DefaultTransportFactory(Provider<Executor> executorProvider,
                                   Provider<BackendRegistry> backendRegistryProvider,
                                   Provider<WorkScheduler> schedulerProvider,
                                   Provider<EventStore> storeProvider,
                                   Provider<SynchronizationGuard> guardProvider) {

        this.executorProvider = executorProvider;
        this.backendRegistryProvider = backendRegistryProvider;
        this.schedulerProvider = schedulerProvider;
        this.storeProvider = storeProvider;
        this.guardProvider = guardProvider;
    }

    /**
     * Same as the constructor; no checks are made on the providers.
     */
    public static DefaultTransportFactory create(Provider<Executor> executorProvider,
                                                 Provider<BackendRegistry> backendRegistryProvider,
                                                 Provider<WorkScheduler> schedulerProvider,
                                                 Provider<EventStore> storeProvider,
                                                 Provider<SynchronizationGuard> guardProvider) {
        return new DefaultTransportFactory(executorProvider, backendRegistryProvider, schedulerProvider, storeProvider, guardProvider);
    }

    /**
     * Argument order matches the DefaultTransport constructor exactly.
     */
    public static DefaultTransport newInstance(Executor executor,
                                               BackendRegistry backendRegistry,
                                               WorkScheduler scheduler,
                                               EventStore store,
                                               SynchronizationGuard guard) {
        return new DefaultTransport(executor, backendRegistry, scheduler, store, guard);
    }


    @Override
    public DefaultTransport get() {
        // Nothing is cached here: two get calls yield two DefaultTransport objects, each built
        // from what the providers return at that moment, fetched in executor, registry, scheduler,
        // store, guard order.
        return newInstance(executorProvider.get(), backendRegistryProvider.get(), schedulerProvider.get(), storeProvider.get(),
                guardProvider.get());
    }
}
