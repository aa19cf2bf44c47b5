package api.service;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import api.images.ImageInput;
import api.recognition.ComparedPair;
import api.recognition.RecognitionResult;
import exceptions.MatchFacesException;
import matchresponse.MatchFacesResponseBuilder;

/**
 * Reads the match service's answers: {"code": 0, "results": [{"first": i, "second": j,
 * "similarity": s}, ...]}, i and j indexing the request's images.
 */
abstract class MatchResponseParser {
    /**
     * A failed call, or results that cannot be read, give a result holding a MatchFacesException
     * caused by that failure.
     */
    static RecognitionResult parse(ImageInput request, ServiceResponse serviceResponse) {
        MatchFacesResponseBuilder builder = new MatchFacesResponseBuilder();
        Exception failure = serviceResponse.error;
        if (failure == null) {
            try {
                JSONArray results = new JSONObject(serviceResponse.body).getJSONArray("results");
                List<ComparedPair> pairs = new ArrayList<>();
                for (int i = 0; i < results.length(); i++) {
                    JSONObject result = results.getJSONObject(i);
                    pairs.add(new ComparedPair(request.getImages().get(result.getInt("first")),
                            request.getImages().get(result.getInt("second")), result.getDouble("similarity")));
                }
                return builder.setResults(pairs).build();
            } catch (Exception e) {
                failure = e;
            }
        }
        return builder.setException(new MatchFacesException(failure.getMessage(), failure)).build();
    }
}
