package api.service;

import com.github.kevinsawicki.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import listeners.RequestCallback;

/**
 * Runs the HTTP requests of the web clients. One instance may be shared by several clients.
 */
final class SessionSettings {
    /**
     * Sets the headers, lets the caller's hook see the request, sends the body and reads the
     * answer. A transport failure throws HttpRequestException.
     *
     * @return "statusCode" (Integer) and "response" (the body as text)
     */
    HashMap execute(HttpRequest request, Map headers, byte[] body, RequestCallback requestHook) {
        request.headers(headers);
        if (requestHook != null) {
            requestHook.onRequest(request);
        }
        if (body != null) {
            request.send(body);
        }
        HashMap result = new HashMap();
        result.put("statusCode", request.code());
        result.put("response", request.body());
        return result;
    }
}
