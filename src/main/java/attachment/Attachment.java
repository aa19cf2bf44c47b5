/*
 * Keeps a file's name, content type and bytes, and writes them as one JSON object whose bytes are
 * Base64 text on a single line.
 */
package attachment;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file sent with a request: its name, content type and bytes.
 */
public final class Attachment {
    private final String fileName;
    private final String contentType;
    private final byte[] data;

    public Attachment(String fileName, String contentType, byte[] data) {
        this.fileName = fileName;
        this.contentType = contentType;
        this.data = data;
    }

    /**
     * {"fileName": ..., "contentType": ..., "data": Base64}
     */
    public String toJson() {
        try {
            return new JSONObject().put("fileName", fileName).put("contentType", contentType)
                    .put("data", Base64.encodeToString(data, Base64.NO_WRAP)).toString();
        } catch (JSONException e) {
            // The keys are fixed strings, so put should not throw here; any JSONException becomes
            // unchecked, leaving toJson without a throws clause.
            throw new IllegalStateException(e);
        }
    }
}
