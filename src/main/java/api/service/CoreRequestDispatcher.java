/*
 * Turns each RequestApi call into a CoreRequest with its own type code and fields, then hands it
 * to the core set by setCore. Most methods pass it to a new RequestSender, built from a numeric
 * first argument and the core, together with the caller's ResultHandler. sendPair, sendResult,
 * sendAttachment, sendCheck, sendSignal and sendCancel instead call core.onSessionError
 * themselves. Their private helper turns the returned ResultMessage into onSuccess(null) or
 * onError. setCore must run before these methods, because they call onSessionError on core
 * directly and would throw NullPointerException while it is null.
 */
package api.service;

import com.ralnevio.facesdk.SdkCore;

import org.json.JSONObject;

import attachment.Attachment;
import attachment.ImageData;
import attachment.PayloadData;
import callback.ResultHandler;
import core.RequestApi;
import payload.RequestData;
import payload.ResultData;

public final class CoreRequestDispatcher implements RequestApi {
    /**
     * Null until setCore runs. Every request this dispatcher builds goes to this one core.
     */
    private CoreCallback core;

    /**
     * Takes a SessionConfig but keeps it only as its CoreCallback. Calling it again redirects the
     * requests that come after it.
     */
    public final void setCore(SessionConfig session) {
        core = session;
    }

    @Override
    public final void sendConfig(String key, JSONObject value, ResultHandler callback) {
        CoreRequest request = new CoreRequest();
        request.type = 12;
        // The key becomes the ResultData name and the JSON value its params. The built object is
        // sent as the body.
        request.body = new ResultData.Builder().setName(key).setParams(value).build();

        new RequestSender(5, core).send(request, callback);
    }

    @Override
    public final void sendPair(String name, String comment, ResultHandler callback) {
        CoreRequest request = new CoreRequest();
        request.type = 8;
        // Joins both strings with an underscore, so name "a" and comment "b" give "a_b".
        request.name = name + "_" + comment;

        // Skips RequestSender: the answer arrives through the MessageCallback and is mapped by
        // deliverPairAnswer.
        core.onSessionError(request, message -> deliverPairAnswer(callback, message));
    }

    /**
     * A dismissable message counts as success and reports a null result. Any other message passes
     * its text to onError.
     */
    private static void deliverPairAnswer(ResultHandler callback, ResultMessage message) {
        if (message.dismissable) {
            callback.onSuccess(null);
        } else {
            callback.onError(message.getMessage());
        }
    }

    @Override
    public final void sendPayload(PayloadData data, ResultHandler callback) {
        // A null payload returns at once, so no request is sent and callback is never called.
        if (data == null) return;
        CoreRequest request = new CoreRequest();
        request.type = 17;
        request.body = data.toJson();

        new RequestSender(6, core).send(request, callback);
    }

    @Override
    public final void sendResult(ResultData result, ResultHandler callback) {
        CoreRequest request = new CoreRequest();
        // The name is read from result before it is serialised, so a null result throws
        // NullPointerException here.
        request.name = result.getName();
        request.type = 13;
        request.body = result.toJson();

        core.onSessionError(request, message -> deliverResultAnswer(callback, message));
    }

    /**
     * Same mapping as deliverPairAnswer: dismissable gives onSuccess(null), anything else gives
     * onError with the message text.
     */
    private static void deliverResultAnswer(ResultHandler callback, ResultMessage message) {
        if (message.dismissable) {
            callback.onSuccess(null);
        } else {
            callback.onError(message.getMessage());
        }
    }

    @Override
    public final void sendRequest(String name, JSONObject params, String[] resources, ResultHandler callback) {
        CoreRequest request = new CoreRequest();
        request.type = 2;
        request.body = new RequestData.Builder().setName(name).setParams(params).build();

        new RequestSender(0, core).send(request, callback);
    }

    @Override
    public final void sendAttribute(String level, int amount, int elapsedMs, ResultHandler callback) {
        CoreRequest request = new CoreRequest();
        request.type = 5;
        // The level goes in name, amount in value and the elapsed milliseconds in extra.
        request.name = level;
        request.extra = elapsedMs;
        request.value = amount;

        new RequestSender(2, core).send(request, callback);
    }

    @Override
    public final void sendFlags(String name, int start, int end, ResultHandler callback) {
        CoreRequest request = new CoreRequest();
        request.type = 9;
        request.name = name;
        // start is stored in value and end in extra, the same two fields sendAttribute uses for
        // amount and elapsed time.
        request.value = start;
        request.extra = end;

        new RequestSender(4, core).send(request, callback);
    }

    @Override
    public final void sendAttachment(String name, Attachment attachment, ResultHandler callback) {
        CoreRequest request = new CoreRequest();
        request.name = name;
        request.type = 16;
        // The attachment's JSON becomes the body. A null attachment throws before core is reached.
        request.body = attachment.toJson();

        core.onSessionError(request, message -> deliverAttachmentAnswer(callback, message));
    }

    /**
     * Same success and error mapping as the other onSessionError helpers.
     */
    private static void deliverAttachmentAnswer(ResultHandler callback, ResultMessage message) {
        if (message.dismissable) {
            callback.onSuccess(null);
        } else {
            callback.onError(message.getMessage());
        }
    }

    @Override
    public final void sendRange(int value, int extra, ResultHandler callback) {
        CoreRequest request = new CoreRequest();
        request.type = 10;
        // Only value and extra are filled. Name and body stay unset.
        request.value = value;
        request.extra = extra;

        new RequestSender(4, core).send(request, callback);
    }

    @Override
    public final void sendNamedPair(String item, String index, ResultHandler callback) {
        CoreRequest request = new CoreRequest();
        request.type = 7;
        // Joins item and index with an underscore, so "x" and "2" give "x_2".
        request.name = item + "_" + index;

        new RequestSender(7, core).send(request, callback);
    }

    @Override
    public final void sendImage(String name, ImageData image, ResultHandler callback) {
        CoreRequest request = new CoreRequest();
        request.type = 6;
        request.name = name;

        // Without an image the request goes out carrying only its name, with body unset.
        if (image != null) {
            JSONObject json = new JSONObject();

            // If reading or putting the image fails, the error is logged and the body still
            // becomes this object's JSON text, without the "image" key.
            try {
                json.put("image", image.getBase64());
            } catch (Exception e) {
                SdkCore.getInstance().logger.error(e);
            }

            request.body = json.toString();
        }

        new RequestSender(3, core).send(request, callback);
    }

    @Override
    public final void sendStatus(String name, ResultHandler callback) {
        CoreRequest request = new CoreRequest();
        request.type = 1;
        request.name = name;

        new RequestSender(0, core).send(request, callback);
    }

    @Override
    public final void sendMode(String name, ResultHandler callback) {
        CoreRequest request = new CoreRequest();
        // Uses the same RequestSender argument 5 as sendConfig, but sends only a name.
        request.type = 15;
        request.name = name;

        new RequestSender(5, core).send(request, callback);
    }

    @Override
    public final void sendTag(String name, ResultHandler callback) {
        CoreRequest request = new CoreRequest();
        request.type = 11;
        request.name = name;

        new RequestSender(1, core).send(request, callback);
    }

    @Override
    public final void sendLabel(String name, ResultHandler callback) {
        CoreRequest request = new CoreRequest();
        // Same type code 9 and sender argument 4 as sendFlags. Only the name is set here, and
        // value and extra are left unset.
        request.type = 9;
        request.name = name;

        new RequestSender(4, core).send(request, callback);
    }

    @Override
    public final void sendCode(String name, ResultHandler callback) {
        CoreRequest request = new CoreRequest();
        // Same type code 5 and sender argument 2 as sendAttribute, with only the name set.
        request.type = 5;
        request.name = name;

        new RequestSender(2, core).send(request, callback);
    }

    @Override
    public final void sendCheck(String name, ResultHandler callback) {
        CoreRequest request = new CoreRequest();
        request.name = name;
        request.type = 4;

        core.onSessionError(request, message -> deliverCheckAnswer(callback, message));
    }

    /**
     * Same mapping again: dismissable means onSuccess(null), otherwise onError with the message
     * text.
     */
    private static void deliverCheckAnswer(ResultHandler callback, ResultMessage message) {
        if (message.dismissable) {
            callback.onSuccess(null);
        } else {
            callback.onError(message.getMessage());
        }
    }

    @Override
    public final void sendIndexed(String name, int value, int elapsedMs, ResultHandler callback) {
        CoreRequest request = new CoreRequest();
        // Same type code 11 and sender argument 1 as sendTag, with value and elapsed milliseconds
        // added.
        request.type = 11;
        request.name = name;
        request.value = value;
        request.extra = elapsedMs;

        new RequestSender(1, core).send(request, callback);
    }

    @Override
    public final void sendSignal(RequestData data, ResultHandler callback) {
        CoreRequest request = new CoreRequest();
        // A null data throws NullPointerException here, before the request is sent.
        request.name = data.getName();
        request.type = 3;
        request.body = data.toJson();

        core.onSessionError(request, message -> deliverSignalAnswer(callback, message));
    }

    /**
     * Same dismissable check as the other onSessionError helpers.
     */
    private static void deliverSignalAnswer(ResultHandler callback, ResultMessage message) {
        if (message.dismissable) {
            callback.onSuccess(null);
        } else {
            callback.onError(message.getMessage());
        }
    }

    @Override
    public final void sendCancel(String name, ResultHandler callback) {
        CoreRequest request = new CoreRequest();
        request.name = name;
        request.type = 14;

        core.onSessionError(request, message -> deliverCancelAnswer(callback, message));
    }

    /**
     * Same dismissable check as the other onSessionError helpers.
     */
    private static void deliverCancelAnswer(ResultHandler callback, ResultMessage message) {
        if (message.dismissable) {
            callback.onSuccess(null);
        } else {
            callback.onError(message.getMessage());
        }
    }

    @Override
    public final void sendReset(ResultHandler callback) {
        CoreRequest request = new CoreRequest();
        // Same type code 10 and sender argument 4 as sendRange, with value and extra left unset.
        request.type = 10;

        new RequestSender(4, core).send(request, callback);
    }
}
