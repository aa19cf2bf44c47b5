package api.service;

import listeners.RequestCallback;

/**
 * Holds a request name with its options and callback, all of them reassignable.
 */
final class RequestHolder {

    SessionSettings options;
    RequestCallback callback;
    String name;

    RequestHolder(String name) {
        this.name = name;
    }
}
