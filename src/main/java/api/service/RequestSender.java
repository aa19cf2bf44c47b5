package api.service;

import android.graphics.Bitmap;

import callback.ResultHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a CoreRequest through a session and hands its handler what the request's channel takes
 * from the service's answer ({"name", "body", "value", "extra"}): 0, 5 and 6 the body as JSON, 1
 * and 7 the name, 2 and 4 the numbers {value, extra}, 3 the image in the body. A refusal gives
 * onError with the service's text.
 */
final class RequestSender {
    private final int channel;
    private final CoreCallback core;

    RequestSender(int channel, CoreCallback core) {
        this.channel = channel;
        this.core = core;
    }

    void send(CoreRequest request, ResultHandler handler) {
        core.onSessionError(request, message -> deliver(handler, message));
    }

    private void deliver(ResultHandler handler, ResultMessage message) {
        if (!message.dismissable) {
            handler.onError(message.getMessage());
            return;
        }
        try {
            handler.onSuccess(take(new JSONObject(message.getMessage())));
        } catch (JSONException e) {
            handler.onError(e.getMessage());
        }
    }

    private Object take(JSONObject answer) throws JSONException {
        switch (channel) {
            case 1:
            case 7:
                return answer.getString("name");
            case 2:
            case 4:
                return new int[]{answer.optInt("value"), answer.optInt("extra")};
            case 3:
                Bitmap image = BitmapDecoder.decode(new JSONObject(answer.getString("body")).getString("image"));
                if (image == null) {
                    throw new JSONException("The answer holds no image");
                }
                return image;
            default:
                return answer.has("body") ? new JSONObject(answer.getString("body")) : null;
        }
    }
}
