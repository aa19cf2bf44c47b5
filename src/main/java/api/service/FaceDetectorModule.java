package api.service;

import android.os.Handler;
import android.os.Looper;

import com.ralnevio.facesdk.FaceCaptureBaseActivity;
import com.ralnevio.facesdk.FaceCaptureActivity;
import com.ralnevio.facesdk.LivenessCaptureActivity;
import com.ralnevio.facesdk.SdkCore;

import core.LivenessCallback;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Drives one CoreSession for face capture or liveness. Work runs on the module's thread pool,
 * and every callback is posted to the main thread through mainHandler. Pause acts as a one-frame
 * gate: detectFrame pauses before handing off a frame, and the next frame is accepted only after
 * resume.
 */
public final class FaceDetectorModule extends FaceDetectionModule {
    private final int mode;
    private final DetectorCallback callback;

    private TransactionResponse startModel;
    private ProcessingStage processingStage = ProcessingStage.eFL_ProcessingStage_Normal;
    private int targetSector = 0;
    /**
     * Created as detectFrame hands a frame off and counted down when that frame ends, so the abort
     * waits for that frame to finish.
     */
    private volatile CountDownLatch frameLatch;
    /** Idle workers end after a minute, so none pile up over frames and calls. */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    public FaceDetectorModule(int mode, DetectorCallback callback) {
        super(ClientFactory.create());

        this.callback = callback;
        this.mode = mode;
    }

    public final TransactionResponse getStartModel() {
        return startModel;
    }

    public final void setStartModel(TransactionResponse startModel) {
        this.startModel = startModel;
    }

    public final boolean isSessionClosed() {
        return session.isClosed();
    }

    /**
     * True once the session has ended with a result (done or timed out) until a new one starts:
     * the package then waits, and in a synchronous upload the recorded video goes into it before
     * it is finalised.
     */
    public final boolean isUploadInProgress() {
        return session.hasResult();
    }

    public final void stopCore() {
        session.close();
    }

    /**
     * Resumes first so an abort waiting on the latch is released, then puts the stage and target
     * sector back to their start values.
     */
    public final void reset() {
        SdkCore.getInstance().logger.debug("Reset face detection module");
        SdkCore.getInstance().logger.debug("Public reset face detector module");
        resume();

        processingStage = ProcessingStage.eFL_ProcessingStage_Normal;
        targetSector = 0;
    }

    @Override
    public final void resume() {
        SdkCore.getInstance().logger.debug("Resume face detection module");
        super.resume();

        // Releases a runAbort that is blocked until the current frame finishes.
        if (frameLatch != null) {
            frameLatch.countDown();
        }
    }

    /**
     * Runs on a worker thread. If a frame is in flight it blocks until it ends; an interrupt is
     * logged and the abort goes ahead anyway.
     */
    private void runAbort(TransactionResponse startModel) {
        if (frameLatch != null) {
            try {
                SdkCore.getInstance().logger.debug("Waiting when frame detection complete...");
                frameLatch.await();
            } catch (InterruptedException e) {
                SdkCore.getInstance().logger.error(e);
            }
        }

        SdkCore.getInstance().logger.debug("Set detector on pause before abort operation");
        // The detector stays paused after this, so detectFrame drops every later frame.
        super.pause();

        SdkCore.getInstance().logger.debug("Run abourt operation");
        CoreResponse coreResponse = session.abort();
        // A null response ends the abort with no callback at all.
        if (coreResponse == null) {
            return;
        }

        ParsedResponse response = ResponseParser.parseResponse(coreResponse.body);
        if (response == null) {
            mainHandler.post(callback::onFrameProcessingFailed);
            return;
        }

        // Only liveness callbacks hear about a completed abort, with the package captured when
        // abort was called.
        if (callback instanceof LivenessCallback) {
            SdkCore.getInstance().logger.debug("Abort, Liveness start model is null: " + (startModel == null));

            mainHandler.post(() -> notifyAbort(startModel));
        }
    }

    /**
     * Rotation is normalized before the request reaches the core: -270 becomes 90, 270 becomes -90
     * and -180 becomes 180; other values pass through. The request is changed in place. Returns
     * null for a null response, a null body or any mapped status other than 1.
     */
    public final DetectionResult startSession(int scenario, DetectionRequest request) {
        // normalize the rotation angle
        int rotationDegree = request.getRotation();
        if (rotationDegree == -270) {
            rotationDegree = 90;
        } else if (rotationDegree == 270) {
            rotationDegree = -90;
        } else if (rotationDegree == -180) {
            rotationDegree = 180;
        }
        request.setRotation(rotationDegree);

        CoreResponse coreResponse = session.startNewSession(startModel, scenario, request);
        if (coreResponse == null) {
            SdkCore.getInstance().logger.error("Empty response object after start new session");
            return null;
        }

        SdkCore.getInstance().logger.debug("Start new session core response: " + coreResponse);

        if (coreResponse.body == null) {
            SdkCore.getInstance().logger.error("Empty response body after start new session");
            return null;
        }
        if (StatusMapper.mapStatus(coreResponse.status) != 1) {
            SdkCore.getInstance().logger.error("Got failed result to start new session, code: " + coreResponse.status + ", response: " + coreResponse.body);
            return null;
        }

        return ResponseParser.parseDetection(coreResponse.body);
    }

    public final void detectFrame(ByteBuffer frame, String frameParams) {
        // Frames are dropped while an earlier frame is still being processed, or while the session
        // is absent, closed or failed.
        if (super.isPaused() || session == null || session.isClosed() || session.isFailed()) {
            SdkCore.getInstance().logger.debug("Face detector skipped frame");
            return;
        }

        SdkCore.getInstance().logger.debug("Set detector on pause before detection");
        // Pausing before the hand-off lets only one frame at a time reach the core.
        super.pause();

        CountDownLatch latch = frameLatch = new CountDownLatch(1);
        executor.execute(() -> {
            try {
                detectFace(frame, frameParams);
            } finally {
                latch.countDown();
            }
        });
    }

    public final void complete(TransactionResponse startModel) {
        SdkCore.getInstance().logger.debug("Finalize package with liveness start model");
        // Finalizing is allowed only once the session has failed or produced a result; otherwise
        // the call is only logged.
        if (!session.isFailed() && !session.hasResult()) {
            SdkCore.getInstance().logger.debug("Cannot finish package until detector is not aborted(" + session.isFailed() + ") or finished(" + session.hasResult() + ")");
            return;
        }

        executor.execute(() -> finalizeAsync(startModel));
    }

    private void finalizeAsync(TransactionResponse startModel) {
        finalizePackage(startModel);
    }

    /**
     * Runs on the caller's thread. It uses the same gate as complete, and a mapped
     * status of 4 counts as failure. On success it finalizes the package set through
     * setStartModel.
     */
    public final void uploadVideoData(byte[] videoData) {
        SdkCore.getInstance().logger.debug("Run finalize package operation");
        if (!session.isFailed() && !session.hasResult()) {
            SdkCore.getInstance().logger.debug("Cannot add data to package until detector is not aborted or finished");
            return;
        }

        CoreResponse coreResponse = session.addDataToPackage(videoData);
        if (coreResponse == null) {
            SdkCore.getInstance().logger.debug("Core response is null, detector failed");
            mainHandler.post(callback::onFrameProcessingFailed);
            return;
        }
        if (StatusMapper.mapStatus(coreResponse.status) == 4) {
            SdkCore.getInstance().logger.debug("Core request failed, detector failed");
            mainHandler.post(callback::onFrameProcessingFailed);
            return;
        }

        finalizePackage(startModel);
    }

    public final void abort() {
        SdkCore.getInstance().logger.debug("Called abort process");
        if (session.isFailed()) {
            SdkCore.getInstance().logger.debug("Detector already aborted, skip operation");
            return;
        }

        // Captured now, so a later setStartModel does not change what the abort reports.
        TransactionResponse currentStartModel = startModel;

        executor.execute(() -> runAbort(currentStartModel));
    }

    /**
     * A null core response resumes, so the next frame is accepted. Paths that post
     * onDetectionFinished, onFrameProcessingFailed or onTimeout leave the detector paused.
     */
    private void detectFace(ByteBuffer frame, String frameParams) {
        SdkCore.getInstance().logger.debug("Run face detection");
        CoreResponse coreResponse = session.processFrame(frame, frameParams);
        if (coreResponse == null) {
            resume();
            return;
        }

        // set when the core status index is 1; then unmatched response codes are still processed
        boolean processOnOtherCode = false;
        // Status index 0 posts onDetectionFinished, 2 posts onTimeout and 3 posts
        // onFrameProcessingFailed. Index 1 and any other index parse the body and switch on the
        // response code.
        switch (ScenarioUtils.toIndex(StatusMapper.mapStatus(coreResponse.status))) {
            case 0:
                mainHandler.post(callback::onDetectionFinished);
                break;
            case 1:
                processOnOtherCode = true;
                // fall through
            default:
                ParsedResponse response = ResponseParser.parseResponse(coreResponse.body);
                if (response == null) {
                    mainHandler.post(callback::onFrameProcessingFailed);
                    break;
                }

                switch (ScenarioUtils.toIndex(response.code)) {
                    case 0:
                        mainHandler.post(callback::onDetectionFinished);
                        break;
                    case 1:
                        // Resumes only when the frame stayed in the same stage. A stage change
                        // keeps the detector paused.
                        if (processFrame(response, frame)) {
                            resume();
                        }
                        break;
                    case 2:
                        mainHandler.post(callback::onTimeout);
                        break;
                    default:
                        // After status index 1, processFrame decides whether to resume. After any
                        // other status index, the next frame is accepted without calling it.
                        if (processOnOtherCode && !processFrame(response, frame)) {
                            break;
                        }

                        resume();
                        break;
                }

                break;
            case 2:
                mainHandler.post(callback::onTimeout);
                break;
            case 3:
                mainHandler.post(callback::onFrameProcessingFailed);
                break;
        }
    }

    /**
     * Requires a LivenessCallback. On a stage change it records the new stage and sector, hands
     * the raw frame to the UI and returns false, so the caller does not resume. Otherwise it
     * reports either a new target sector or the current message, and returns true.
     */
    private boolean processFrame(ParsedResponse response, ByteBuffer frame) {
        if (response.stage != processingStage) {
            processingStage = response.stage;
            targetSector = response.sectorIndex;

            LivenessCallback livenessCallback = (LivenessCallback) callback;
            mainHandler.post(() -> deliverFrame(livenessCallback, frame, response));

            return false;
        }

        if (response.sectorIndex != targetSector) {
            SdkCore.getInstance().logger.debug("Module, set new target sector to: " + targetSector);
            targetSector = response.sectorIndex;
            LivenessCallback livenessCallback = (LivenessCallback) callback;
            mainHandler.post(() -> applySector(livenessCallback));
        } else {
            mainHandler.post(() -> notifyFaceMessage(response));
        }

        return true;
    }

    private void notifyFaceMessage(ParsedResponse response) {
        ((FaceCaptureBaseActivity) callback).onFaceMessage(response.message, response.score, response.currentSector, response.bounds, response.stage);
    }

    /**
     * Modes 1 and 3 take the liveness path and need the image on the core response. Other modes
     * need the parsed image list. Any missing piece posts onFrameProcessingFailed.
     */
    private void finalizePackage(TransactionResponse startModel) {
        SdkCore.getInstance().logger.debug("Run finalize package operation");
        CoreResponse coreResponse = session.finalizePackage();
        if (coreResponse == null) {
            SdkCore.getInstance().logger.debug("Core response is null, detector failed");
            mainHandler.post(callback::onFrameProcessingFailed);
            return;
        }
        if (StatusMapper.mapStatus(coreResponse.status) == 4) {
            SdkCore.getInstance().logger.debug("Core request failed, detector failed");
            mainHandler.post(callback::onFrameProcessingFailed);
            return;
        }

        ParsedResponse response = ResponseParser.parseResponse(coreResponse.body);
        if (response == null) {
            SdkCore.getInstance().logger.error("Cannot parse core response, detector failed");
            mainHandler.post(callback::onFrameProcessingFailed);
            return;
        }

        if (mode == 1 || mode == 3) {
            if (coreResponse.image != null) {
                SdkCore.getInstance().logger.debug("Base64 image is not null");
                // The name is null when the session failed or no image list came back; otherwise
                // it is the first entry.
                String name = session.isFailed() || response.images == null ? null : response.images[0];
                LivenessCallback livenessCallback = (LivenessCallback) callback;
                RequestPayload request = new RequestPayload();
                request.contentType = response.contentType;
                request.name = name;
                request.data = coreResponse.image;

                SdkCore.getInstance().logger.debug("Liveness start model is null: " + (startModel == null));

                mainHandler.post(() -> notifyDetectionComplete(livenessCallback, request, startModel));
            } else {
                SdkCore.getInstance().logger.error("base64 image is null: " + (response.images == null) + " request body is null, detector failed");
                mainHandler.post(callback::onFrameProcessingFailed);
            }
        } else if (response.images != null) {
            FaceCaptureCallback faceCaptureCallback = (FaceCaptureCallback) callback;
            mainHandler.post(() -> deliverImage(faceCaptureCallback, response));
        } else {
            SdkCore.getInstance().logger.error("base64 image is null, detector failed");
            mainHandler.post(callback::onFrameProcessingFailed);
        }
    }

    private static void notifyDetectionComplete(LivenessCallback callback, RequestPayload request, TransactionResponse startModel) {
        ((LivenessCaptureActivity) callback).onDetectionComplete(request, startModel);
    }

    /**
     * The preview is the first image entry, or null when there is no list.
     */
    private static void deliverImage(FaceCaptureCallback callback, ParsedResponse response) {
        String preview = response.images != null ? response.images[0] : null;
        ((FaceCaptureActivity) callback).startProcessing(preview);
    }

    private void notifyAbort(TransactionResponse startModel) {
        ((LivenessCaptureActivity) callback).abortOperation(startModel);
    }

    /**
     * Reads targetSector when the post runs, not when it was queued, so a later sector change is
     * the one shown.
     */
    private void applySector(LivenessCallback livenessCallback) {
        ((LivenessCaptureActivity) livenessCallback).onTargetSectorChanged(targetSector);
    }

    /**
     * frame must be array-backed, because ByteBuffer.array() throws otherwise. It returns the
     * whole backing array, ignoring position and limit.
     */
    private static void deliverFrame(LivenessCallback livenessCallback, ByteBuffer frame, ParsedResponse response) {
        ((LivenessCaptureActivity) livenessCallback).onStageChanged(frame.array(), response.sectorIndex);
    }
}
