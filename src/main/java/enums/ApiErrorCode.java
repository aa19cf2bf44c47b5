package enums;

/**
 * Errors of the liveness web API.
 */
public enum ApiErrorCode {
    API_CALL_FAILED
}
