/*
 * Holds the liveness response for one processed frame and derives from it the feedback string
 * resources to show and whether the check has reached an end.
 */
package api.service;

import android.graphics.Bitmap;

import enums.LivenessStatus;
import enums.LivenessErrorCode;

import errors.FailureDetails;

import com.ralnevio.facesdk.R;

import response.LivenessResponse;
import response.LivenessResponseBuilder;

/**
 * A class representing a result of processing of a single frame.
 */
public final class FrameResult {

    private final LivenessResponse result;

    public FrameResult(RequestPayload payload, ProcessingOutput output, Bitmap[] images, Integer code) {
        LivenessResponseBuilder builder = new LivenessResponseBuilder();
        // Tag and transaction id come from the payload, status and error from the processing
        // output; the code and images are passed through as given.
        result = builder.setValues(payload.tag, payload.transactionId, output.getStatus(), code, output.getError(), images).build();
    }

    /**
     * @return the result of analyzing a frame
     */
    public final LivenessResponse getResult() {
        return result;
    }

    /**
     * @return flags corresponding to user feedback
     */
    public final int[] getFeedbackFlags() {
        // Returns null when there is no error, when the error has no details, or when the reason
        // is none of the listed cases.
        if (result.getError() == null)
            return null;
        FailureDetails details = result.getError().getDetails();
        if (details == null)
            return null;
        // Reasons map to capture feedback, appearance feedback or both, e.g. TRACK_BREAK gives
        // only the capture string while NOT_MATCHED gives both.
        switch (details.getReason()) {
            case UNDEFINED:
                return new int[]{R.string.feedback_capture, R.string.feedback_appearance};
            case HIGH_ASYMMETRY:
            case FACE_OVER_EMOTIONAL:
            case SUNGLASSES_DETECTED:
            case SMALL_AGE:
            case HEADDRESS_DETECTED:
            case MEDICINE_MASK_DETECTED:
            case OCCLUSION_DETECTED:
            case FOREHEAD_GLASSES_DETECTED:
            case MOUTH_OPENED:
            case ART_MASK_DETECTED:
            case CLOSED_EYES_DETECTED:
                return new int[]{R.string.feedback_appearance};
            case LOW_QUALITY:
            case TRACK_BREAK:
                return new int[]{R.string.feedback_capture};
            case NOT_MATCHED:
            case IMAGES_COUNT_LIMIT_EXCEEDED:
            case ELECTRONIC_DEVICE_DETECTED:
            case WRONG_GEO:
            case WRONG_OF:
            case WRONG_VIEW:
                return new int[]{R.string.feedback_capture, R.string.feedback_appearance};
        }
        return null;
    }

    /**
     * @return whether the result has passed or stopped on an API call or license error
     */
    public final boolean isComplete() {
        // The && binds tighter than ||, so this is true when the status is PASSED, or when there
        // is an error whose code is API_CALL_FAILED or NO_LICENSE; any other error code with a
        // non-passed status gives false.
        return result.getStatus() == LivenessStatus.PASSED || result.getError() != null &&
                (result.getError().getErrorCode() == LivenessErrorCode.API_CALL_FAILED || result.getError().getErrorCode() == LivenessErrorCode.NO_LICENSE);
    }
}
