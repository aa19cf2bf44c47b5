package api.service;

import enums.LivenessType;

import org.json.JSONObject;

/**
 * Parser that does nothing: transaction start, capture sending and error parsing all return null.
 */
final class NullFaceParser extends CoreResponseParser implements FaceParser {

    NullFaceParser() {
        super(0);
    }

    @Override
    public final TransactionResponse startTransaction(String tag, LivenessType livenessType,
                                                   int deviceInfo, int appVersion) {
        return null;
    }

    @Override
    protected final Exception parseError(JSONObject errorResponseBody) {
        return null;
    }

    @Override
    public final ProcessingOutput sendPackage(RequestPayload payload) {
        return null;
    }

}
