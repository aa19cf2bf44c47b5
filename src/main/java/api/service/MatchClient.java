/*
 * Posts a face match request as JSON to /api/match and lets MatchResponseParser build the
 * RecognitionResult from the original input and the reply.
 */
package api.service;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import exceptions.MatchFacesException;
import api.images.ImageInput;
import api.recognition.RecognitionResult;
import matchresponse.MatchFacesResponseBuilder;

final class MatchClient extends BaseApiClient implements MatchContract {
    private MatchClient(RequestHolder config) {
        super(config.baseUrl, config.requestHook, config.options);
    }

    MatchClient(RequestHolder config, int ignored) {
        this(config);
    }

    @Override
    public final RecognitionResult match(ImageInput request) {
        String requestJson;

        try {
            // A serialization failure returns a result holding the exception without any network
            // call.
            requestJson = MatchRequestSerializer.toJson(request);
        } catch (MatchFacesException e) {
            return new MatchFacesResponseBuilder().setException(e).build();
        }

        return MatchResponseParser.parse(request, sendRequest("POST",
                baseUrl + "/api/match",
                Collections.singletonMap("Content-Type", "application/json"),
                requestJson.getBytes(),
                true));
    }

    @Override
    protected final Exception parseError(JSONObject content) {
        // A nonzero code overrides the missing-results error: {"code":3} with no results gives
        // ErrorCodeMapper.map(3), not 11; {"code":0} with no results gives 11.
        MatchServiceException error = null;
        JSONArray results = content.optJSONArray("results");
        if (results == null) {
            error = new MatchServiceException(11);
        }

        int code = content.optInt("code");
        if (code != 0) {
            error = new MatchServiceException(ErrorCodeMapper.map(code));
        }

        return error;
    }

    @Override
    protected final CodedException validateResponse(JSONObject content) {
        // Runs before parseError, so a reply without "code" is reported as code 7 and its results
        // are never checked.
        if(!content.has("code")) {
            return new CodedException(7, content.toString());
        }

        return null;
    }
}
