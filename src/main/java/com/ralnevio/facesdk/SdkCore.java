package com.ralnevio.facesdk;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import callback.NotificationCallback;
import callback.ResultListener;
import core.SdkListener;
import listeners.RequestCallback;
import listeners.RequestListener;
import response.LivenessResponse;
import utils.Logger;

/**
 * The SDK singleton: its log, the caller's listeners and the state of the running capture.
 */
public final class SdkCore {
    private static final SdkCore INSTANCE = new SdkCore();

    public final Logger logger = new Logger();

    /**
     * The SDK's mode, which each core session records in its metadata; 0 until set.
     */
    public int mode;

    /**
     * The face service the screens use when their Intent names none.
     */
    public String serviceUrl;

    /**
     * The caller's hook on each request to the service, or null.
     */
    public WeakReference<RequestCallback> requestCallbackRef;
    /**
     * The caller's listener for finished video uploads, or null.
     */
    public WeakReference<RequestListener> listenerRef;
    /**
     * The caller's listener for the end of the running capture; it hears one result.
     */
    public ResultListener resultListener;
    /**
     * The caller's listener for each step of the liveness screen, or null.
     */
    public NotificationCallback notificationCallback;
    /**
     * Whether a capture is running for the caller.
     */
    public boolean active;
    /**
     * What the caller keeps of the running capture, if anything.
     */
    public Object session;

    private final Customization customization = new Customization();
    private Reference<SdkListener> activityRef;
    private String transactionId;

    private SdkCore() {
    }

    public static SdkCore getInstance() {
        return INSTANCE;
    }

    public Customization getCustomization() {
        return customization;
    }

    /**
     * The caller's hook on the SDK's texts, or null.
     */
    public Reference<SdkListener> getActivityRef() {
        return activityRef;
    }

    public void setActivityRef(Reference<SdkListener> activityRef) {
        this.activityRef = activityRef;
    }

    /**
     * A text of the SDK: the caller's hook's own when it gives one, else the string resource.
     */
    public String getLocalizedString(Context context, SdkListener listener, int stringId) {
        String text = listener == null ? null : listener.getLocalizedString(stringId);
        return text != null ? text : context.getString(stringId);
    }

    /**
     * Ends a capture screen that the user leaves.
     */
    public void unregister(Activity activity) {
        activity.finish();
    }

    /**
     * Hands a finished capture to the caller's listener, once, and forgets the capture.
     */
    public void deliverResponse(LivenessResponse response) {
        ResultListener listener = resultListener;
        if (listener != null) {
            listener.onResult(response);
        }
        resultListener = null;
        active = false;
        session = null;
        clear();
    }

    /**
     * The liveness transaction of the running capture, or null.
     */
    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Forgets the running capture's transaction.
     */
    public void clear() {
        transactionId = null;
    }
}
