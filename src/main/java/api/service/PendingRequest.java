package api.service;

import listeners.RequestCallback;

/**
 * Holds a service URL with its settings and hook; only the URL is fixed.
 */
final class PendingRequest {

    SessionSettings options;
    RequestCallback requestHook;
    final String baseUrl;

    PendingRequest(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    final void setOptions(SessionSettings options) {
        this.options = options;
    }

    final void setRequestHook(RequestCallback requestHook) {
        this.requestHook = requestHook;
    }
}
