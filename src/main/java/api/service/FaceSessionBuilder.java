package api.service;

import listeners.RequestCallback;
import listeners.RequestListener;

/**
 * A builder class for constructing {@link LivenessVideoUploader} instances.
 */
public final class FaceSessionBuilder {

    String baseUrl;
    RequestListener listener;
    SessionSettings settings;
    RequestCallback requestHook;

    public FaceSessionBuilder(String baseUrl) {
        this.baseUrl = baseUrl;
        // Each builder starts with its own fresh SessionSettings.
        settings = new SessionSettings();
    }

    /**
     * Creates a {@link LivenessVideoUploader} with the settings provided to this builder.
     *
     * @return a new instance of {@link LivenessVideoUploader}.
     */
    public final LivenessVideoUploader build() {
        return new LivenessVideoUploader(this, 0);
    }

    /**
     * Sets the listener kept by this builder.
     *
     * @param listener An implementation of {@link RequestListener}.
     */
    public final void setListener(RequestListener listener) {
        // The setters return void, so calls cannot be chained.
        this.listener = listener;
    }

    /**
     * Sets the hook kept by this builder.
     *
     * @param requestHook An implementation of {@link RequestCallback}.
     */
    public final void setCallback(RequestCallback requestHook) {
        this.requestHook = requestHook;
    }
}
