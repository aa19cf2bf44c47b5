package payload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named result with its parameters.
 */
public final class ResultData {
    private final String name;
    private final JSONObject params;

    private ResultData(String name, JSONObject params) {
        this.name = name;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    /**
     * {"name": ..., "params": {...}}
     */
    public String toJson() {
        try {
            return new JSONObject().put("name", name).put("params", params).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return toJson();
    }

    public static final class Builder {
        private String name;
        private JSONObject params;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setParams(JSONObject params) {
            this.params = params;
            return this;
        }

        public ResultData build() {
            return new ResultData(name, params);
        }
    }
}
