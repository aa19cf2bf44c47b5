package api.service;

import listeners.RequestCallback;

/**
 * Holds one named request with its options and callback; only the name is fixed.
 */
final class PendingRequest {

    SessionSettings options;
    RequestCallback callback;
    final String name;

    PendingRequest(String name) {
        this.name = name;
    }

    final void setOptions(SessionSettings options) {
        this.options = options;
    }

    final void setCallback(RequestCallback callback) {
        this.callback = callback;
    }
}
