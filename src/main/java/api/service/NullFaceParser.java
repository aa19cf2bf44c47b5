package api.service;

import enums.LivenessType;

import org.json.JSONObject;

/**
 * Parser that does nothing: session creation, option building and error parsing all return null.
 */
final class NullFaceParser extends CoreResponseParser implements FaceParser {

    NullFaceParser() {
        super(0);
    }

    @Override
    public final TransactionResponse createSession(String result, LivenessType settings,
                                                   int code, int secretInd) {
        return null;
    }

    @Override
    protected final Exception parseError(JSONObject errorResponseBody) {
        return null;
    }

    @Override
    public final ProcessingOutput buildOptions(RequestPayload request) {
        return null;
    }

}
