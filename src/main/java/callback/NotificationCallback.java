package callback;

import notification.LivenessNotification;

/**
 * The caller's listener for each step of the liveness screen.
 */
public interface NotificationCallback {
    void onNotification(LivenessNotification notification);
}
