/*
 * The NamedParams used for requests. Its constructor is private, so it is built only through its
 * Builder, and it adds nothing beyond the shared name and parameters.
 */
package payload;

import org.json.JSONObject;

/**
 * A named request with its parameters.
 */
public final class RequestData extends NamedParams {
    private RequestData(String name, JSONObject params) {
        super(name, params);
    }

    public static final class Builder extends NamedParams.Builder<RequestData> {
        @Override
        public RequestData build() {
            return new RequestData(name, params);
        }
    }
}
