package api.service;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The core engine's answer to one command: its status name (see StatusMapper), its error code
 * (an enums.FaceCoreError ordinal, 0 when none), its JSON body and, for a package, its bytes.
 */
public final class CoreResponse {
    public final String status;
    public final int code;
    public final String body;
    public final byte[] image;

    public CoreResponse(String status, int code, String body, byte[] image) {
        this.status = status;
        this.code = code;
        this.body = body;
        this.image = image;
    }

    /**
     * The JSON text that CoreResponseReader reads back; the image bytes are left out.
     */
    @Override
    public String toString() {
        try {
            return new JSONObject().put("status", status).put("code", code).put("body", body).toString();
        } catch (JSONException e) {
            return String.valueOf(body);
        }
    }
}
