package response;

import android.graphics.Bitmap;

import enums.LivenessStatus;

import exception.LivenessException;

/**
 * Builds a LivenessResponse; a response with an error is never PASSED.
 */
public final class LivenessResponseBuilder {
    private String tag;
    private String transactionId;
    private LivenessStatus status = LivenessStatus.UNKNOWN;
    private Integer code;
    private LivenessException error;
    private Bitmap[] images;

    /**
     * The service's answer to a liveness transaction.
     */
    public LivenessResponseBuilder setValues(String tag, String transactionId, LivenessStatus status, Integer code,
                                             LivenessException error, Bitmap[] images) {
        this.tag = tag;
        this.transactionId = transactionId;
        this.status = status;
        this.code = code;
        this.error = error;
        this.images = images;
        return this;
    }

    /**
     * A check that ended on the device, with the error that ended it.
     */
    public LivenessResponseBuilder setDetails(String tag, String transactionId, LivenessException error, Bitmap[] images) {
        return setValues(tag, transactionId, LivenessStatus.UNKNOWN, null, error, images);
    }

    public LivenessResponseBuilder setException(LivenessException error) {
        this.error = error;
        return this;
    }

    public LivenessResponse build() {
        return new LivenessResponse(tag, transactionId, error == null ? status : LivenessStatus.UNKNOWN, code, error, images);
    }
}
