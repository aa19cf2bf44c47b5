package enums;

/**
 * Why a liveness check ended without a verdict, or why the service refused it.
 */
public enum LivenessErrorCode {
    API_CALL_FAILED,
    NO_LICENSE,
    NOT_PASSED,
    SESSION_START_FAILED,
    PROCESSING_FRAME_FAILED,
    PROCESSING_TIMEOUT,
    APPLICATION_INACTIVE,
    CANCELLED,
    CAMERA_NO_PERMISSION,
    CAMERA_NOT_AVAILABLE
}
