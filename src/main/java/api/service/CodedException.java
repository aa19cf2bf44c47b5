/*
 * Checked exception that carries an integer code fixed at construction, plus an optional inner
 * exception attached later through a setter instead of the standard cause chain.
 */
package api.service;

/**
 * An Exception wrapper that stores an error code.
 */
final class CodedException extends Exception {
    private int code;
    private Exception innerException;

    public CodedException(int code, String message) {
        super(message);
        this.code = code;
    }

    public final int getCode() {
        return code;
    }

    public final void setInnerException(Exception innerException) {
        this.innerException = innerException;
    }

    public final Exception getInnerException() {
        return innerException;
    }
}
