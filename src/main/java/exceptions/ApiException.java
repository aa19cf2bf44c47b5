package exceptions;

import enums.ApiErrorCode;

/**
 * A liveness web API failure, named by its error code.
 */
public final class ApiException extends Exception {
    public ApiException(ApiErrorCode errorCode) {
        super(errorCode.name());
    }
}
