/*
 * Parses a liveness transaction reply into its transaction id, tag and raw text, setting an
 * API_CALL_FAILED exception when the text is missing or not JSON.
 */
package api.service;

import org.json.JSONException;
import org.json.JSONObject;

import enums.LivenessErrorCode;
import exception.LivenessException;

public final class TransactionResponse {
    public String transactionId;
    public LivenessException exception = null;
    public String tag;
    public String response;

    public static TransactionResponse parse(String response) {
        TransactionResponse result = new TransactionResponse();
        // Here response holds a fixed message instead of the reply text.
        if(response == null || response.isEmpty()) {
            result.exception = new LivenessException(LivenessErrorCode.API_CALL_FAILED);
            result.response = "Response json is null or empty";
            return result;
        }

        try {
            JSONObject json = new JSONObject(response);
            // optString yields an empty string for a missing key, so valid JSON without these keys
            // leaves them empty, not null.
            result.transactionId = json.optString("transactionId");
            result.tag = json.optString("tag");
            result.response = response;
        } catch (JSONException e) {
            com.ralnevio.facesdk.SdkCore.getInstance().logger.error(e);
            result.exception = new LivenessException(LivenessErrorCode.API_CALL_FAILED);
        }

        return result;
    }
}
