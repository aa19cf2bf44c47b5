/*
 * Builds the remote service, detector, transaction and matcher clients for BackgroundRecognizer.
 * Each client gets a fresh config holding serviceUrl, the shared options and the request hook when
 * one is set. setOwner and setConfigRef read a WeakReference once and then hold the result
 * strongly. clearReferences drops the liveness and process callbacks kept by the base class.
 */
package api.service;

import java.lang.ref.WeakReference;

import listeners.RequestCallback;

/**
 * Builds every client with the same service URL, hook and settings.
 */
public final class SessionConfig extends BackgroundRecognizer {
    private final String serviceUrl;

    /**
     * Null until setConfigRef gets a non-null reference. A WeakReference whose referent is already
     * gone sets it back to null.
     */
    private RequestCallback requestHook;
    /**
     * Created once in the constructor. Every client config built here receives this same object,
     * not a copy.
     */
    private SessionSettings options;

    /**
     * Package-private. SessionFactory.createSession is the shown caller.
     */
    SessionConfig(String serviceUrl) {
        this.serviceUrl = serviceUrl;
        options = new SessionSettings();
    }

    @Override
    final Marker createRemoteService() {
        RequestBuilder builder = new RequestBuilder(serviceUrl);
        // The hook is copied only when one was set.
        if (this.requestHook != null) {
            builder.requestHook = this.requestHook;
        }
        builder.options = this.options;

        return new RemoteClient(builder, 0);
    }

    @Override
    final DetectContract createDetector() {
        // PendingRequest takes hook and options through setters. The other configs have their
        // fields assigned directly.
        PendingRequest clientConfig = new PendingRequest(serviceUrl);
        if (requestHook != null) {
            clientConfig.setRequestHook(requestHook);
        }
        clientConfig.setOptions(options);
        return new DetectClient(clientConfig, 0);
    }

    @Override
    final FaceParser createTransactionClient() {
        // A new RequestHolder per call, so the transaction client and the matcher never share a
        // config object.
        RequestHolder clientConfig = new RequestHolder(serviceUrl);
        if (requestHook != null) {
            clientConfig.requestHook = requestHook;
        }

        clientConfig.options = options;
        return new ParserClient(clientConfig, 0);
    }

    @Override
    final MatchContract createMatcher() {
        RequestHolder clientConfig = new RequestHolder(serviceUrl);
        if (requestHook != null) {
            clientConfig.requestHook = requestHook;
        }

        clientConfig.options = options;
        return new MatchClient(clientConfig, 0);
    }

    public final void setOwner(WeakReference<LivenessListener> listener) {
        // Stores whatever the reference holds at this moment, possibly null. A null argument
        // throws NullPointerException.
        this.livenessCallback = listener.get();
    }

    public final void setConfigRef(WeakReference<RequestCallback> reference) {
        // A null reference leaves any earlier hook in place.
        if (reference != null) {
            this.requestHook = reference.get();
        }
    }

    /**
     * The request hook and options are kept, so clients built afterwards still use them.
     */
    public final void clearReferences() {
        this.livenessCallback = null;
        this.processCallback = null;
    }
}
