package api.service;

import listeners.RequestCallback;
import listeners.RequestListener;

/**
 * A builder class for constructing {@link LivenessVideoUploader} instances.
 */
public final class FaceSessionBuilder {

    String name;
    RequestListener listener;
    SessionSettings settings;
    RequestCallback callback;

    public FaceSessionBuilder(String name) {
        this.name = name;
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
     * Sets the callback kept by this builder.
     *
     * @param callback An implementation of {@link RequestCallback}.
     */
    public final void setCallback(RequestCallback callback) {
        this.callback = callback;
    }
}
