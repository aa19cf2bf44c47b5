/*
 * Sends a face detection request as JSON to the /api/detect endpoint and builds a
 * DetectFacesResponse from the reply, with the error checks of BaseApiClient applied along the
 * way.
 */
package api.service;

import java.util.Collections;

import org.json.JSONObject;

import params.DetectFacesRequest;
import detectresponse.DetectFacesResponse;
import errors.RequestException;

final class DetectClient extends BaseApiClient implements DetectContract {
    private DetectClient(PendingRequest config) {
        super(config.baseUrl, config.requestHook, config.options);
    }

    DetectClient(PendingRequest config, int ignored) {
        this(config);
    }

    @Override
    public final DetectFacesResponse detect(DetectFacesRequest request) {
        String requestJson;
        try {
            // A request that fails to serialize returns at once with its exception; no network
            // call is made.
            requestJson = JsonRequestBuilder.buildRequestJson(request);
        } catch (RequestException e) {
            return new DetectFacesResponse.Builder().setException(e).build();
        }

        // getBytes uses the platform default charset; checkForError true makes unparsable JSON a
        // code 1 error.
        ServiceResponse serviceResponse = sendRequest("POST",
                baseUrl + "/api/detect",
                Collections.singletonMap("Content-Type", "application/json"),
                requestJson.getBytes(), true);
        com.ralnevio.facesdk.SdkCore.getInstance().logger.debug("serviceResponse = " + serviceResponse.body);

        return DetectResponseParser.parseResponse(serviceResponse);
    }

    @Override
    protected final Exception parseError(JSONObject content) {
        return DetectResponseParser.parseError(content);
    }

    @Override
    protected final CodedException validateResponse(JSONObject content) {
        // Any reply without a "code" key is rejected as code 7 with the JSON text as the message.
        if(content.has("code")) {
            return null;
        }
        return new CodedException(7, content.toString());
    }
}
