/*
 * Face detection parser in which every operation does nothing: detect and parseError both return
 * null, and construction passes 0 to CoreResponseParser.
 */
package api.service;

import org.json.JSONObject;

import params.DetectFacesRequest;

import detectresponse.DetectFacesResponse;

final class NullQualityParser extends CoreResponseParser implements DetectContract {

    NullQualityParser() {
        super(0);
    }

    @Override
    protected final Exception parseError(JSONObject errorResponseBody) {
        return null;
    }

    @Override
    public final DetectFacesResponse detect(DetectFacesRequest request) {
        return null;
    }
}
