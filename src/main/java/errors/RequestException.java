/*
 * Carries a RequestErrorCode beside the message, so callers can branch on the code instead of
 * parsing text.
 */
package errors;

import enums.RequestErrorCode;

/**
 * A failed detect request.
 */
public final class RequestException extends Exception {
    private final RequestErrorCode errorCode;

    public RequestException(RequestErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public RequestErrorCode getErrorCode() {
        return errorCode;
    }
}
