/*
 * Talks to the liveness endpoints through BaseApiClient.sendRequest. startTransaction posts a JSON
 * body of tag, liveness type name, device info and app version. sendPackage posts the payload's
 * raw bytes under the payload's own content type. Both methods report a failed answer through a
 * LivenessException held in what they return. The two overrides give the base client its answer
 * checks: an answer must carry "code", and a nonzero code is an error.
 */
package api.service;

import enums.LivenessErrorCode;
import enums.LivenessStatus;
import enums.LivenessType;

import errors.FailureDetails;
import errors.FailureReason;

import exception.LivenessException;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web client of liveness transactions: /api/v2/liveness/start opens one, /api/v2/liveness
 * takes its captured package and answers the verdict.
 */
final class ParserClient extends BaseApiClient implements FaceParser {
    private ParserClient(RequestHolder config) {
        super(config.baseUrl, config.requestHook, config.options);
    }

    ParserClient(RequestHolder config, int ignored) {
        this(config);
    }

    /**
     * A refused or failed start comes back as a response with the exception set.
     */
    @Override
    public TransactionResponse startTransaction(String tag, LivenessType livenessType, int deviceInfo, int appVersion) {
        JSONObject json = new JSONObject();
        // A failed put is only logged; the request is still sent with whichever keys were set.
        try {
            json.put("tag", tag);
            json.put("livenessType", livenessType.name());
            json.put("deviceInfo", deviceInfo);
            json.put("appVersion", appVersion);
        } catch (JSONException e) {
            com.ralnevio.facesdk.SdkCore.getInstance().logger.error(e);
        }

        ServiceResponse answer = sendRequest("POST", baseUrl + "/api/v2/liveness/start",
                Collections.singletonMap("Content-Type", "application/json"), json.toString().getBytes(), true);
        if (answer.error != null) {
            TransactionResponse failed = new TransactionResponse();
            failed.exception = new LivenessException(LivenessErrorCode.API_CALL_FAILED, answer.error.getMessage(), null);
            return failed;
        }
        return TransactionResponse.parse(answer.body);
    }

    /**
     * Status 0 of the answer is PASSED. Any other status is NOT_PASSED with the service's reason;
     * no answer, or an error answer, is API_CALL_FAILED.
     */
    @Override
    public ProcessingOutput sendPackage(RequestPayload payload) {
        String url = String.format("%s/api/v2/liveness?transactionId=%s&tag=%s", baseUrl, payload.transactionId, payload.tag);
        ServiceResponse answer = sendRequest("POST", url, Collections.singletonMap("Content-Type", payload.contentType), payload.data, true);

        JSONObject json = null;
        try {
            // A missing or malformed body leaves json null (the malformed case is logged), so a
            // code can still be read from an error answer whose body is JSON.
            json = answer.body == null ? null : new JSONObject(answer.body);
        } catch (JSONException e) {
            com.ralnevio.facesdk.SdkCore.getInstance().logger.error(e);
        }
        // code stays null unless the answer has a "code" key; for example, {"code": 5, "status":
        // 2} gives 5.
        Integer code = json == null || !json.has("code") ? null : json.optInt("code");

        if (answer.error != null) {
            FailureDetails details = code == null ? null : new FailureDetails(code, FailureReason.UNDEFINED);
            return new ProcessingOutput(LivenessStatus.UNKNOWN,
                    new LivenessException(LivenessErrorCode.API_CALL_FAILED, answer.error.getMessage(), details), code);
        }
        // A missing "status" also reads as 0, so an answer without one counts as passed.
        if (json.optInt("status") == 0) {
            return new ProcessingOutput(LivenessStatus.PASSED, null, code);
        }
        FailureReason reason;
        try {
            // A reason the enum does not name, or no reason at all, becomes UNDEFINED.
            reason = FailureReason.valueOf(json.optString("reason"));
        } catch (IllegalArgumentException e) {
            reason = FailureReason.UNDEFINED;
        }
        // Status stays UNKNOWN for a refusal. The message falls back to the reason's name, so it
        // is UNDEFINED when the service sent neither.
        return new ProcessingOutput(LivenessStatus.UNKNOWN,
                new LivenessException(LivenessErrorCode.NOT_PASSED, json.optString("message", reason.name()), new FailureDetails(code, reason)), code);
    }

    @Override
    protected CodedException validateResponse(JSONObject content) {
        // An answer without "code" gives error 7, which holds the whole JSON text.
        return content.has("code") ? null : new CodedException(7, content.toString());
    }

    @Override
    protected Exception parseError(JSONObject content) {
        // A code of 0, or none, means no error; otherwise the exception's message is the service's
        // text, or null.
        return content.optInt("code") == 0 ? null : new Exception(content.optString("message", null));
    }
}
