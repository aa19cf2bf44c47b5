package api.service;

import listeners.RequestCallback;

/**
 * Values that SessionConfig hands to the remote client.
 */
final class RequestBuilder {
    String sessionId;
    RequestCallback config;
    SessionSettings options;

    RequestBuilder(String sessionId) {
        this.sessionId = sessionId;
    }
}
