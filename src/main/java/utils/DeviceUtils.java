package utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * What a capture tells the engine and the service about the device and the host app.
 */
public final class DeviceUtils {
    /**
     * The camera the running capture uses.
     */
    public static String cameraId;

    private DeviceUtils() {
    }

    /**
     * The device's Android API level.
     */
    public static int getDeviceInfo(Context context) {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The host app's version code, 0 when unknown.
     */
    @SuppressWarnings("deprecation")
    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Shows the SDK's texts in the given language (a BCP 47 tag); null keeps the device's.
     */
    @SuppressWarnings("deprecation")
    public static void setLocale(Context context, String languageTag) {
        if (languageTag == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(languageTag));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
