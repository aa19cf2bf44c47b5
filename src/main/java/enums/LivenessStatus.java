package enums;

/**
 * The verdict of a liveness check.
 */
public enum LivenessStatus {
    PASSED,
    UNKNOWN
}
