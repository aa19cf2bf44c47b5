package response;

import android.graphics.Bitmap;

import enums.LivenessStatus;

import exception.LivenessException;

/**
 * What a liveness check gives its caller: the verdict, or the error that ended it, with the
 * transaction's id and tag and the captured images.
 */
public final class LivenessResponse {
    private final String tag;
    private final String sessionId;
    private final LivenessStatus status;
    private final Integer code;
    private final LivenessException error;
    private final Bitmap[] images;

    LivenessResponse(String tag, String sessionId, LivenessStatus status, Integer code, LivenessException error, Bitmap[] images) {
        this.tag = tag;
        this.sessionId = sessionId;
        this.status = status;
        this.code = code;
        this.error = error;
        this.images = images;
    }

    public String getTag() {
        return tag;
    }

    /**
     * The id of the service's liveness transaction.
     */
    public String getSessionId() {
        return sessionId;
    }

    public LivenessStatus getStatus() {
        return status;
    }

    /**
     * The code of the service's answer; null when no answer came.
     */
    public Integer getCode() {
        return code;
    }

    public LivenessException getError() {
        return error;
    }

    public Bitmap[] getImages() {
        return images;
    }
}
