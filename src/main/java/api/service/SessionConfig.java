package api.service;

import java.lang.ref.WeakReference;

import listeners.RequestCallback;

/**
 * Builds every client with the same session id, listener and settings.
 */
public final class SessionConfig extends BackgroundRecognizer {
    private final String sessionId;

    private RequestCallback config;
    private SessionSettings options;

    SessionConfig(String sessionId) {
        this.sessionId = sessionId;
        options = new SessionSettings();
    }

    @Override
    final Marker createRemoteService() {
        RequestBuilder builder = new RequestBuilder(sessionId);
        // The listener is copied only when one was set.
        if (this.config != null) {
            builder.config = this.config;
        }
        // All four clients get the same SessionSettings instance, so a change to it reaches every
        // client.
        builder.options = this.options;

        return new RemoteClient(builder, 0);
    }

    @Override
    final DetectContract createMapper() {
        PendingRequest processor = new PendingRequest(sessionId);
        if (config != null) {
            processor.setCallback(config);
        }
        processor.setOptions(options);
        return new DetectClient(processor, 0);
    }

    @Override
    final FaceParser createProcessor() {
        RequestHolder processor = new RequestHolder(sessionId);
        if (config != null) {
            processor.callback = config;
        }

        processor.options = options;
        return new ParserClient(processor, 0);
    }

    @Override
    final MatchContract createDetector() {
        RequestHolder processor = new RequestHolder(sessionId);
        if (config != null) {
            processor.callback = config;
        }

        processor.options = options;
        return new MatchClient(processor, 0);
    }

    public final void setOwner(WeakReference<LivenessListener> listener) {
        // Stores the referent, not the weak reference, so the listener stays strongly held until
        // clearReferences. listener must not be null.
        this.livenessCallback = listener.get();
    }

    public final void setConfigRef(WeakReference<RequestCallback> reference) {
        // A null reference leaves any earlier listener in place.
        if (reference != null) {
            this.config = reference.get();
        }
    }

    public final void clearReferences() {
        this.livenessCallback = null;
        this.processCallback = null;
    }
}
