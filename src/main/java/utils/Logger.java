package utils;

import android.util.Log;

/**
 * The SDK's log, one method a level.
 */
public final class Logger {
    private static final String TAG = "FaceSDK";

    public void debug(String message) {
        Log.d(TAG, message);
    }

    public void warn(String message) {
        Log.w(TAG, message);
    }

    /**
     * Logs a message, or an exception with its stack trace.
     */
    public void error(Object error) {
        if (error instanceof Throwable) {
            Log.e(TAG, String.valueOf(((Throwable) error).getMessage()), (Throwable) error);
        } else {
            Log.e(TAG, String.valueOf(error));
        }
    }
}
