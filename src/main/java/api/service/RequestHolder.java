package api.service;

import listeners.RequestCallback;

/**
 * Holds a service URL with its settings and hook, all of them reassignable.
 */
final class RequestHolder {

    SessionSettings options;
    RequestCallback requestHook;
    String baseUrl;

    RequestHolder(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
