package exceptions;

/**
 * A failed match request; the cause, when there is one, tells why.
 */
public final class MatchFacesException extends Exception {
    public MatchFacesException(String message, Throwable cause) {
        super(message, cause);
    }
}
