/*
 * Declares the calls the SDK makes to the face service. Each call takes its own arguments plus a
 * ResultHandler, and none returns a value, so the outcome reaches the caller only through that
 * handler. The calls differ in the shape of what they send: plain names, names with numbers, JSON
 * parameters, or typed objects.
 */
package core;

import attachment.Attachment;
import attachment.ImageData;
import attachment.PayloadData;

import callback.ResultHandler;

import org.json.JSONObject;

import payload.RequestData;
import payload.ResultData;

/**
 * Requests to the face service; each call's handler hears the answer.
 */
public interface RequestApi {
    void sendConfig(String key, JSONObject value, ResultHandler callback);

    void sendPair(String name, String comment, ResultHandler callback);

    void sendPayload(PayloadData data, ResultHandler callback);

    void sendResult(ResultData result, ResultHandler callback);

    /**
     * Combines a name, a JSON object of parameters and an array of resource strings in one call.
     */
    void sendRequest(String name, JSONObject params, String[] resources, ResultHandler callback);

    void sendAttribute(String level, int amount, int elapsedMs, ResultHandler callback);

    void sendFlags(String name, int start, int end, ResultHandler callback);

    void sendAttachment(String name, Attachment attachment, ResultHandler callback);

    void sendRange(int value, int extra, ResultHandler callback);

    void sendNamedPair(String item, String index, ResultHandler callback);

    void sendImage(String name, ImageData image, ResultHandler callback);

    void sendStatus(String name, ResultHandler callback);

    void sendMode(String name, ResultHandler callback);

    void sendTag(String name, ResultHandler callback);

    void sendLabel(String name, ResultHandler callback);

    void sendCode(String name, ResultHandler callback);

    void sendCheck(String name, ResultHandler callback);

    void sendIndexed(String name, int value, int elapsedMs, ResultHandler callback);

    /**
     * This is the only call that takes a RequestData. The other typed calls take PayloadData,
     * ResultData, Attachment or ImageData.
     */
    void sendSignal(RequestData data, ResultHandler callback);

    void sendCancel(String name, ResultHandler callback);

    /**
     * This is the only call with no argument besides the handler.
     */
    void sendReset(ResultHandler callback);
}
