/*
 * Uploads a recorded liveness video in the background, deletes the file, and for transactions
 * tells the listener whether the upload succeeded. upload hands the work to a new single-thread
 * executor; uploadVideo picks a tag from the detection state, builds one of two URLs, posts the
 * bytes as video/mp4 and reports the status.
 */
package api.service;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import listeners.RequestListener;
import utils.FileUtils;

public final class LivenessVideoUploader extends BaseApiClient {
    private final RequestListener listener;

    private LivenessVideoUploader(FaceSessionBuilder config) {
        super(config.baseUrl, config.requestHook, config.settings);
        listener = config.listener;
    }

    LivenessVideoUploader(FaceSessionBuilder config, int ignored) {
        this(config);
    }

    private void uploadVideo(File videoFile, int detectionState, boolean isTransaction, String transactionId, String id, int tryId) {
        // A missing file ends the upload silently, with no request and no callback, even for a
        // transaction.
        if (!videoFile.exists()) {
            return;
        }

        String tag;
        switch (detectionState) {
            case 0:
                tag = "default";
                break;
            case 1:
                tag = "aborted";
                break;
            case 2:
                tag = "timeout";
                break;
            case 3:
                tag = "inactive";
                break;
            default:
                tag = "unknown";
        }

        // Non-transaction uploads get a prefix, e.g. state 2 becomes "liveness_timeout", while a
        // transaction upload keeps "timeout".
        if (!isTransaction) {
            tag = "liveness_".concat(tag);
        }

        // A null transactionId selects the /api/liveness form with id and try_id; otherwise the
        // /api/v2/liveness/video form is used and id and tryId are ignored.
        String uploadUrl = (transactionId == null)
                ? String.format("%s%s?tag=%s&id=%s&try_id=%s", baseUrl, "/api/liveness", tag, id, tryId)
                : String.format("%s%s?transactionId=%s&tag=%s", baseUrl, "/api/v2/liveness/video", transactionId, tag);
        byte[] content = FileUtils.readBytes(videoFile);

        ServiceResponse serviceResponse = sendRequest("POST", uploadUrl, Collections.singletonMap("Content-Type", "video/mp4"), content, true);
        com.ralnevio.facesdk.SdkCore.getInstance().logger.debug(String.format("Liveness video has been uploaded, response: %s | error: %s", serviceResponse.body, serviceResponse.error != null ? serviceResponse.error.getMessage() : "null"));

        // the video is removed whatever the upload result
        videoFile.delete();

        com.ralnevio.facesdk.SdkCore.getInstance().logger.debug("videoEncoderCompletion is null: " + (listener == null));
        if (listener != null && transactionId != null) {
            com.ralnevio.facesdk.SdkCore.getInstance().logger.debug("send IVideoEncoderCompletion callback");
            // Success means a 2xx status: 201 reports true, while 400, or 0 when no status was
            // read, reports false.
            int status = serviceResponse.statusCode;
            listener.onCompleted(transactionId, status >= 200 && status < 300);
        }
    }

    @Override
    protected final CodedException validateResponse(JSONObject content) {
        return null;
    }

    @Override
    protected final Exception parseError(JSONObject content) {
        return null;
    }

    // upload video in background using single threaded executor
    public final void upload(File videoFile, int detectionState, boolean isTransaction, String transactionId, String id, int tryId) {
        com.ralnevio.facesdk.SdkCore.getInstance().logger.debug("Start uploading liveness video with flag state: " + detectionState);
        // Each call starts its own thread; shutdown still lets the queued upload run, and
        // concurrent calls are not ordered against each other.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> uploadVideo(videoFile, detectionState, isTransaction, transactionId, id, tryId));
        executorService.shutdown();
    }
}
