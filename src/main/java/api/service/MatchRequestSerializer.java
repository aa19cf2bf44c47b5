/*
 * Writes a match request as the JSON text the match service takes. Any failure, including a null
 * request, is rethrown as a MatchFacesException that keeps the cause.
 */
package api.service;

import org.json.JSONArray;
import org.json.JSONObject;

import api.images.ImageInput;
import exceptions.MatchFacesException;

abstract class MatchRequestSerializer {
    /**
     * {"images": [base64, ...]}. A request that cannot be written throws.
     */
    static String toJson(ImageInput request) throws MatchFacesException {
        try {
            JSONObject json = new JSONObject();
            json.put("images", new JSONArray(request.getImages()));
            return json.toString();
        } catch (Exception e) {
            throw new MatchFacesException("Input request error", e);
        }
    }
}
