package metadata;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes what a core session records about its device and app into the session's metadata.
 */
public abstract class MetadataWriter {
    /**
     * Puts the device info, app version and SDK mode under "deviceInfo", "appVersion" and "sdkMode".
     */
    public static void fill(int deviceInfo, int appVersion, JSONObject metadata, int mode) throws JSONException {
        metadata.put("deviceInfo", deviceInfo);
        metadata.put("appVersion", appVersion);
        metadata.put("sdkMode", mode);
    }
}
