package errors;

/**
 * What the service said about a refused liveness check: its code and the reason.
 */
public final class FailureDetails {
    private final int code;
    private final FailureReason reason;

    public FailureDetails(int code, FailureReason reason) {
        this.code = code;
        this.reason = reason;
    }

    public int getCode() {
        return code;
    }

    public FailureReason getReason() {
        return reason;
    }
}
