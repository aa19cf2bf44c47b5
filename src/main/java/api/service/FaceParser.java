package api.service;

import enums.LivenessType;

/**
 * Liveness transactions at the face service: starting one, and sending what was captured in it.
 */
interface FaceParser {
    TransactionResponse createSession(String tag, LivenessType livenessType, int deviceInfo, int appVersion);

    ProcessingOutput buildOptions(RequestPayload payload);
}
