package enums;

/**
 * How the liveness check's video reaches the service.
 */
public enum RecordingProcess {
    ASYNCHRONOUS_UPLOAD,
    SYNCHRONOUS_UPLOAD,
    NOT_UPLOAD
}
