package api.service;

import enums.LivenessStatus;

import exception.LivenessException;

/**
 * The service's verdict on a captured liveness package.
 */
public final class ProcessingOutput {
    private final LivenessStatus response;
    private final LivenessException responseData;
    private final Integer flags;

    ProcessingOutput(LivenessStatus response, LivenessException responseData, Integer flags) {
        this.response = response;
        this.responseData = responseData;
        this.flags = flags;
    }

    public LivenessStatus getResponse() {
        return response;
    }

    /**
     * Why the package was refused or not checked; null when it passed.
     */
    public LivenessException getResponseData() {
        return responseData;
    }

    /**
     * The code of the service's answer; null when none came.
     */
    public Integer getFlags() {
        return flags;
    }
}
