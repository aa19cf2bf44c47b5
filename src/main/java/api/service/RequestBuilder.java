package api.service;

import listener.RequestListener;

/**
 * Values that SessionConfig hands to the remote client.
 */
final class RequestBuilder {
    String sessionId;
    RequestListener config;
    SessionOptions options;

    RequestBuilder(String sessionId) {
        this.sessionId = sessionId;
    }
}
