/*
 * Turns a DetectFacesRequest into the JSON text sent for face detection: scenario and processing
 * options go under processParam, next to the image and an optional tag. Each put helper adds one
 * section (attributes, quality, crop) to a target object only when its input is present, and
 * colors are written as RGB arrays. JSON errors inside the helpers are printed and swallowed, so a
 * section may be missing or partial. Only buildRequestJson turns a failure or a null request into
 * a RequestException.
 */
package api.service;

import android.graphics.Color;
import android.util.Size;

import enums.FaceAttribute;
import enums.RequestErrorCode;

import errors.RequestException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import params.BackgroundMatchQualityConfig;
import params.CropParams;
import params.DetectFacesRequest;
import params.ProcessParams;
import params.QualityConfig;
import params.QualityRange;

abstract class JsonRequestBuilder {
    /**
     * With no process params only the scenario, if set, is written; on a JSONException the keys
     * added so far are returned.
     */
    static JSONObject buildProcessParams(DetectFacesRequest request) {
        JSONObject params = new JSONObject();
        try {
            if (request.getScenario() != null)
                params.put("scenario", request.getScenario());
            if (request.getProcessParams() != null) {
                ProcessParams processParams = request.getProcessParams();
                if (processParams.getOnlyCentralFace() != null)
                    params.put("onlyCentralFace", processParams.getOnlyCentralFace());
                putAttributes(params, processParams.getAttributes());
                putQuality(params, processParams.getQuality());
                putCrop(params, processParams.getCrop());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * A null or empty list adds nothing, and the result is
     * {"attributes":{"config":[{"name":...}]}}.
     */
    static void putAttributes(JSONObject target, List<FaceAttribute> faceAttributes) {
        if (faceAttributes != null && !faceAttributes.isEmpty()) {
            JSONObject attributes = new JSONObject();
            try {
                JSONArray config = new JSONArray();
                for (FaceAttribute attribute : faceAttributes) {
                    JSONObject value = new JSONObject();
                    value.put("name", attribute.getValue());
                    config.put(value);
                }
                attributes.put("config", config);
                target.put("attributes", attributes);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    static void putQuality(JSONObject target, List<QualityConfig> qualities) {
        // A null or empty list adds nothing. Null elements are skipped.
        if (qualities != null && !qualities.isEmpty()) {
            JSONObject quality = new JSONObject();
            try {
                JSONArray config = new JSONArray();
                for (QualityConfig qualityConfig : qualities) {
                    if (qualityConfig != null) {
                        try {
                            JSONObject value = new JSONObject();
                            value.put("name", qualityConfig.getName().getValue());
                            // A custom range takes precedence over the default range.
                            QualityRange range = qualityConfig.getCustomRange() != null ? qualityConfig.getCustomRange() : qualityConfig.getDefaultRange();
                            if (range != null) {
                                // The range goes out as [min, max] only when both bounds are set,
                                // e.g. min 0.5 and max 1.0 give "range":[0.5,1.0]; with a bound
                                // missing the entry carries just its name.
                                if (range.getMin() != null && range.getMax() != null) {
                                    try {
                                        JSONArray rangeArr = new JSONArray();
                                        rangeArr.put(range.getMin());
                                        rangeArr.put(range.getMax());
                                        value.put("range", rangeArr);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            config.put(value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The background color sits on the quality object itself, not on the entry, so
                    // with several background-match configs the last non-null color overwrites
                    // earlier ones. A null element fails instanceof and is skipped here too.
                    if (qualityConfig instanceof BackgroundMatchQualityConfig) {
                        putColor(quality, "backgroundMatchColor", ((BackgroundMatchQualityConfig) qualityConfig).getColor());
                    }
                }
                quality.put("config", config);
                target.put("quality", quality);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null color adds nothing. Color.red, green and blue take the 8-bit channels from the packed
     * ARGB int and alpha is dropped, e.g. 0xFF336699 gives [51,102,153].
     */
    static void putColor(JSONObject target, String key, Integer colorValue) {
        if (colorValue == null) {
            return;
        }
        try {
            JSONArray rgb = new JSONArray();
            rgb.put(Color.red(colorValue));
            rgb.put(Color.green(colorValue));
            rgb.put(Color.blue(colorValue));
            target.put(key, rgb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    static void putCrop(JSONObject target, CropParams crop) {
        // Without a crop type the whole crop section is left out, even when a pad color or size is
        // set.
        if (crop != null && crop.getType() != null) {
            try {
                JSONObject json = new JSONObject();
                putColor(json, "padColor", crop.getPadColor());
                Size size = crop.getSize();
                if (size != null) {
                    // A failure on the size array drops only the size; the rest of the crop is
                    // still written.
                    try {
                        JSONArray sizeArr = new JSONArray();
                        // Size is written height first, e.g. a Size with width 640 and height 480
                        // gives [480,640].
                        sizeArr.put(size.getHeight());
                        sizeArr.put(size.getWidth());
                        json.put("size", sizeArr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                json.put("type", crop.getType().getValue());
                if (crop.getReturnOriginalRect() != null)
                    json.put("returnOriginalRect", crop.getReturnOriginalRect());
                target.put("crop", json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the request as JSON text or throws RequestException with REQUEST_FAILED; a null
     * request and any exception while building, which is logged first, both end in that throw.
     */
    static String buildRequestJson(DetectFacesRequest request) throws RequestException {
        String requestJson = null;
        if (request != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("processParam", JsonRequestBuilder.buildProcessParams(request));
                // Logged before the image and tag are added, so the log line shows only the
                // processing parameters.
                com.ralnevio.facesdk.SdkCore.getInstance().logger.debug("detectFacesRequest = " + json);
                json.put("image", request.getImage());
                String tag = request.getTag();
                if (tag != null)
                    json.put("tag", tag);
                requestJson = json.toString();
            } catch (Exception e) {
                com.ralnevio.facesdk.SdkCore.getInstance().logger.error(e);
            }
        }
        if (requestJson == null) {
            throw new RequestException(RequestErrorCode.REQUEST_FAILED, "Input request error");
        } else {
            return requestJson;
        }
    }
}
