package api.service;

import android.graphics.PointF;
import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the JSON bodies the core engine answers. A frame's body:
 * {"status": "InProgress", "stage": 0, "sectorIndex": 0, "sectors": [{"index": 3}], "message": 6,
 * "score": 0.5, "count": 0, "bounds": {"left": 0, "top": 0, "right": 0, "bottom": 0}}; a package's
 * adds "images" (Base64 strings) and "contentType"; a started session's is
 * {"ovals": [{"center": {"x": 0, "y": 0}, "size": {"x": 0, "y": 0}}, ...], "sectors": 8}.
 * Stage and message are the ordinals of ProcessingStage and FaceMessage.
 */
abstract class ResponseParser {
    /**
     * Returns null for a null or malformed body. Absent keys leave null or 0, and the stage Normal.
     */
    static ParsedResponse parseResponse(String body) {
        JSONObject json = toJson(body);
        if (json == null) {
            return null;
        }
        ParsedResponse response = new ParsedResponse();
        response.code = StatusMapper.mapStatus(json.optString("status", null));
        response.stage = ProcessingStage.values()[json.optInt("stage")];
        response.sectorIndex = json.optInt("sectorIndex");
        JSONArray sectors = json.optJSONArray("sectors");
        if (sectors != null) {
            response.sectors = new SectorList();
            response.sectors.items = new SectorHolder[sectors.length()];
            for (int i = 0; i < sectors.length(); i++) {
                response.sectors.items[i] = new SectorHolder();
                response.sectors.items[i].sector = new SectorInfo();
                response.sectors.items[i].sector.index = sectors.optJSONObject(i).optInt("index");
            }
        }
        response.message = json.has("message") ? FaceMessage.values()[json.optInt("message")] : null;
        response.score = (float) json.optDouble("score", 0);
        response.currentSector = json.optInt("count");
        JSONObject bounds = json.optJSONObject("bounds");
        if (bounds != null) {
            response.bounds = new RectF((float) bounds.optDouble("left"), (float) bounds.optDouble("top"),
                    (float) bounds.optDouble("right"), (float) bounds.optDouble("bottom"));
        }
        JSONArray images = json.optJSONArray("images");
        if (images != null) {
            response.images = new String[images.length()];
            for (int i = 0; i < images.length(); i++) {
                response.images[i] = images.optString(i);
            }
        }
        response.contentType = json.optString("contentType", null);
        return response;
    }

    /**
     * Returns null for a null or malformed body; ovals stay null when the body has none.
     */
    static DetectionResult parseDetection(String body) {
        JSONObject json = toJson(body);
        if (json == null) {
            return null;
        }
        DetectionResult result = new DetectionResult();
        JSONArray ovals = json.optJSONArray("ovals");
        if (ovals != null) {
            result.ovals = new ArrayList<>();
            for (int i = 0; i < ovals.length(); i++) {
                JSONObject oval = ovals.optJSONObject(i);
                OvalArea area = new OvalArea();
                area.center = toPoint(oval.optJSONObject("center"));
                area.size = toPoint(oval.optJSONObject("size"));
                result.ovals.add(area);
            }
        }
        result.sectors = json.optInt("sectors");
        return result;
    }

    private static PointF toPoint(JSONObject point) {
        return point == null ? null : new PointF((float) point.optDouble("x"), (float) point.optDouble("y"));
    }

    private static JSONObject toJson(String body) {
        if (body == null) {
            return null;
        }
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            com.ralnevio.facesdk.SdkCore.getInstance().logger.error(e);
            return null;
        }
    }
}
