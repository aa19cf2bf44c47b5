package api.service;

import enums.LivenessStatus;

import exception.LivenessException;

/**
 * The service's verdict on a captured liveness package.
 */
public final class ProcessingOutput {
    private final LivenessStatus status;
    private final LivenessException error;
    private final Integer code;

    ProcessingOutput(LivenessStatus status, LivenessException error, Integer code) {
        this.status = status;
        this.error = error;
        this.code = code;
    }

    public LivenessStatus getStatus() {
        return status;
    }

    /**
     * Why the package was refused or not checked; null when it passed.
     */
    public LivenessException getError() {
        return error;
    }

    /**
     * The code of the service's answer; null when none came.
     */
    public Integer getCode() {
        return code;
    }
}
