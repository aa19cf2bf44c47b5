/*
 * An immutable pair of a NotificationStatus and a LivenessResponse. The private constructor leaves
 * the Builder as the only way to create one. setData sets both fields at once, and a builder that
 * never gets data builds a notification with both fields null.
 */
package notification;

import enums.NotificationStatus;
import response.LivenessResponse;

/**
 * One step of the liveness screen, with the response it had then (null before there is one).
 */
public final class LivenessNotification {
    private final NotificationStatus status;
    private final LivenessResponse response;

    private LivenessNotification(NotificationStatus status, LivenessResponse response) {
        this.status = status;
        this.response = response;
    }

    public NotificationStatus getStatus() {
        return status;
    }

    public LivenessResponse getResponse() {
        return response;
    }

    public static final class Builder {
        private NotificationStatus status;
        private LivenessResponse response;

        public Builder setData(NotificationStatus status, LivenessResponse response) {
            this.status = status;
            this.response = response;
            return this;
        }

        public LivenessNotification build() {
            return new LivenessNotification(status, response);
        }
    }
}
