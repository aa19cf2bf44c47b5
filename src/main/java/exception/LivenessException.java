/*
 * A liveness failure that carries its error code and, optionally, the service's failure details.
 * The short constructor fills in the other two.
 */
package exception;

import enums.LivenessErrorCode;

import errors.FailureDetails;

/**
 * A liveness failure: its error code and, when the service said why, the details.
 */
public final class LivenessException extends Exception {
    private final LivenessErrorCode errorCode;
    private final FailureDetails details;

    public LivenessException(LivenessErrorCode errorCode) {
        // The message becomes the code's enum name and the details are null. For example, new
        // LivenessException(CANCELLED) gives the message "CANCELLED" and getDetails() returns
        // null.
        this(errorCode, errorCode.name(), null);
    }

    public LivenessException(LivenessErrorCode errorCode, String message, FailureDetails details) {
        super(message);
        this.errorCode = errorCode;
        this.details = details;
    }

    public LivenessErrorCode getErrorCode() {
        return errorCode;
    }

    public FailureDetails getDetails() {
        return details;
    }
}
