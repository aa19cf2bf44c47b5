package api.service;

import enums.LivenessType;

/**
 * Liveness transactions at the face service: starting one, and sending what was captured in it.
 */
interface FaceParser {
    TransactionResponse startTransaction(String tag, LivenessType livenessType, int deviceInfo, int appVersion);

    ProcessingOutput sendPackage(RequestPayload payload);
}
