package utils;

import android.content.Context;

/**
 * Keeps the application context for code that is not handed one. The capture screen sets it as
 * it is created, before any web client runs.
 */
public final class ContextHolder {
    private static Context context;

    private ContextHolder() {
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        ContextHolder.context = context;
    }
}
