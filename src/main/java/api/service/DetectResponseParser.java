package api.service;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import detectresponse.DetectFacesResponse;
import enums.RequestErrorCode;
import errors.RequestException;

/**
 * Reads the detect service's answers: {"code": 0, "faces": [[left, top, right, bottom], ...]},
 * or a nonzero "code" with a "message".
 */
abstract class DetectResponseParser {
    /**
     * A failed call, or an answer without readable faces, gives a response holding a
     * RequestException caused by that failure.
     */
    static DetectFacesResponse parseResponse(ServiceResponse serviceResponse) {
        DetectFacesResponse.Builder builder = new DetectFacesResponse.Builder();
        Exception failure = serviceResponse.error;
        if (failure == null) {
            try {
                JSONArray faces = new JSONObject(serviceResponse.body).getJSONArray("faces");
                List<Rect> rects = new ArrayList<>();
                for (int i = 0; i < faces.length(); i++) {
                    JSONArray box = faces.getJSONArray(i);
                    rects.add(new Rect(box.getInt(0), box.getInt(1), box.getInt(2), box.getInt(3)));
                }
                return builder.setFaces(rects).build();
            } catch (Exception e) {
                failure = e;
            }
        }
        RequestException exception = new RequestException(RequestErrorCode.API_CALL_FAILED, failure.getMessage());
        exception.initCause(failure);
        return builder.setException(exception).build();
    }

    /**
     * A nonzero "code" is a service error; null otherwise.
     */
    static Exception parseError(JSONObject content) {
        int code = content.optInt("code");
        if (code == 0) {
            return null;
        }
        return new RequestException(RequestErrorCode.API_CALL_FAILED, "Service error " + code + ": " + content.optString("message"));
    }
}
