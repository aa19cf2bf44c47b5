/*
 * Hands a license to the core engine with the SetLicense command. It builds a JSON header holding
 * the Base64 license, a persistent user ID, device model and the app's storage paths. The resource
 * bytes go alongside the header, and the call is timed and logged.
 */
package api.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;

import com.ralnevio.facesdk.SdkCore;

import java.io.File;
import java.util.UUID;

import api.license.LicenseInfo;

import org.json.JSONException;
import org.json.JSONObject;

abstract class LicenseManager {
    static CoreResponse setLicense(Context context, LicenseInfo license, byte[] resourceDatData) {
        // Returns null without calling the engine when it is absent or the license carries no
        // data.
        if (isEngineMissing() || license == null || license.getData() == null) {
            return null;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String userID = prefs.getString("RGLUserID", null);
        // The ID is derived once from ANDROID_ID as a name-based UUID and stored, so later calls
        // reuse the saved value.
        if (userID == null) {
            String deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            userID = UUID.nameUUIDFromBytes(deviceID.getBytes()).toString();
            prefs.edit().putString("RGLUserID", userID).apply();
        }

        Boolean licenseUpdate = license.getUpdate();

        JSONObject systemInfo = new JSONObject();
        try {
            // NO_WRAP keeps the Base64 text free of line breaks inside the JSON string.
            systemInfo.put("license", Base64.encodeToString(license.getData(), Base64.NO_WRAP));
            // The licenseUpdate key is left out entirely when the flag is unset.
            if (licenseUpdate != null) {
                systemInfo.put("licenseUpdate", licenseUpdate);
            }
            systemInfo.put("userID", userID);
            systemInfo.put("apiVersion", "6.1.3021");
            systemInfo.put("deviceModel", Build.BRAND + " " + Build.MODEL);
        } catch (JSONException e) {
            SdkCore.getInstance().logger.error(e);
        }

        String storagePath = new File(context.getExternalFilesDir(null), "FaceCore").getPath();
        String applicationPath = new File(context.getFilesDir(), "FaceCore").getPath();

        JSONObject payload = new JSONObject();
        try {
            payload.put("systemInfo", systemInfo);
            // Only the size goes in the header; the bytes themselves are passed to process
            // separately.
            payload.put("resourceDatSize", resourceDatData.length);
            payload.put("applicationPath", applicationPath);
            payload.put("storagePath", storagePath);
        } catch (JSONException e) {
            SdkCore.getInstance().logger.error(e);
        }

        // The header is serialized before the license is removed, so the engine receives it. The
        // payload holds systemInfo by reference, so the removal hides it from the log line that
        // follows.
        String header = payload.toString();

        // the license itself stays out of the log
        systemInfo.remove("license");
        SdkCore.getInstance().logger.debug("SetLicense with: " + payload);
        long timeStart = System.currentTimeMillis();
        CoreResponse response = CoreEngine.getInstance().process(context, CoreCommand.SetLicense, resourceDatData, header);
        long timeEnd = System.currentTimeMillis();
        SdkCore.getInstance().logger.debug("SetLicense result, " + (timeEnd - timeStart) + " ms: " + response);
        return response;
    }


    /**
     * Every other entry point checks this first, since CoreEngine may not be loaded.
     */
    static boolean isEngineMissing() {
        return CoreEngine.getInstance() == null;
    }
}
