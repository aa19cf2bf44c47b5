/*
 * Carries the URL, hook and settings SessionConfig passes to RemoteClient.
 */
package api.service;

import listeners.RequestCallback;

final class RequestBuilder {
    String baseUrl;
    RequestCallback requestHook;
    SessionSettings options;

    RequestBuilder(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
