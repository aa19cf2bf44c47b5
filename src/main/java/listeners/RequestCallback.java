package listeners;

import com.github.kevinsawicki.http.HttpRequest;

/**
 * The caller's hook on each HTTP request the SDK sends: it sees the request after the SDK's
 * headers are set and before the body goes out, e.g. to add its own headers.
 */
public interface RequestCallback {
    void onRequest(HttpRequest request);
}
