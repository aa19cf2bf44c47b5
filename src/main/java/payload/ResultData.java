/*
 * The NamedParams used for results. Its constructor is private, so it is built only through its
 * Builder, and it adds nothing beyond the shared name and parameters.
 */
package payload;

import org.json.JSONObject;

/**
 * A named result with its parameters.
 */
public final class ResultData extends NamedParams {
    private ResultData(String name, JSONObject params) {
        super(name, params);
    }

    public static final class Builder extends NamedParams.Builder<ResultData> {
        @Override
        public ResultData build() {
            return new ResultData(name, params);
        }
    }
}
