package attachment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data stored at the service under the name it carries.
 */
public final class PayloadData {
    private final String name;
    private final JSONObject data;

    public PayloadData(String name, JSONObject data) {
        this.name = name;
        this.data = data;
    }

    /**
     * {"name": ..., "data": {...}}
     */
    public String toJson() {
        try {
            return new JSONObject().put("name", name).put("data", data).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
