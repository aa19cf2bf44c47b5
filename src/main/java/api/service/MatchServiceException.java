package api.service;

/**
 * An error the match service reported. Error numbers: 11 is an answer without results; the
 * others are the service's own codes (see ErrorCodeMapper).
 */
final class MatchServiceException extends Exception {
    private final int errorCode;

    MatchServiceException(int errorCode) {
        super("Match service error " + errorCode);
        this.errorCode = errorCode;
    }

    int getErrorCode() {
        return errorCode;
    }
}
