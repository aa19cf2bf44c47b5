package enums;

public enum RequestErrorCode {
    /** The request could not be built. */
    REQUEST_FAILED,
    /** The call failed or the service answered with an error; the cause tells which. */
    API_CALL_FAILED
}
