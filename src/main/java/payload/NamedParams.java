/*
 * Base of the named payloads. A subclass's Builder collects a name and a JSONObject of parameters,
 * and its build passes them to the package-private constructor. toJson and toString both produce
 * the same two-key JSON text.
 */
package payload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A name with its parameters, sent to the service as {"name": ..., "params": {...}}.
 */
public abstract class NamedParams {
    private final String name;
    private final JSONObject params;

    NamedParams(String name, JSONObject params) {
        this.name = name;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public String toJson() {
        try {
            return new JSONObject().put("name", name).put("params", params).toString();
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked, which lets toString, which cannot
            // declare it, call toJson.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return toJson();
    }

    public abstract static class Builder<T extends NamedParams> {
        String name;
        JSONObject params;

        public Builder<T> setName(String name) {
            this.name = name;
            return this;
        }

        public Builder<T> setParams(JSONObject params) {
            this.params = params;
            return this;
        }

        public abstract T build();
    }
}
