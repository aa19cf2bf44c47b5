package api.service;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a core response from its JSON text (as CoreResponse.toString writes it).
 */
abstract class CoreResponseReader {
    /**
     * Returns null for null or malformed text.
     */
    static CoreResponse read(String text) {
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            return new CoreResponse(json.optString("status", null), json.optInt("code"), json.optString("body", null), null);
        } catch (JSONException e) {
            return null;
        }
    }
}
