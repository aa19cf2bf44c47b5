package api.service;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends CoreRequests to the service's /api/requests. The answer comes back as a ResultMessage that
 * is dismissable when the service took the request and holds its answer, else holds the error text.
 */
final class RemoteClient extends BaseApiClient implements Marker, RemoteFetcher {
    RemoteClient(RequestBuilder config, int ignored) {
        super(config.baseUrl, config.requestHook, config.options);
    }

    @Override
    public ResultMessage fetch(CoreRequest request) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", request.type);
            json.put("name", request.name);
            json.put("body", request.body == null ? null : request.body.toString());
            json.put("value", request.value);
            json.put("extra", request.extra);
        } catch (JSONException e) {
            com.ralnevio.facesdk.SdkCore.getInstance().logger.error(e);
        }

        ServiceResponse answer = sendRequest("POST", baseUrl + "/api/requests",
                Collections.singletonMap("Content-Type", "application/json"), json.toString().getBytes(), true);
        ResultMessage message = new ResultMessage(request.name, answer.error == null ? answer.body : answer.error.getMessage());
        message.dismissable = answer.error == null;
        return message;
    }

    @Override
    protected CodedException validateResponse(JSONObject content) {
        return content.has("code") ? null : new CodedException(7, content.toString());
    }

    /**
     * A nonzero "code" is the service's refusal; its "message", when it sent one, is the text.
     */
    @Override
    protected Exception parseError(JSONObject content) {
        return content.optInt("code") == 0 ? null : new Exception(content.optString("message", null));
    }
}
