/*
 * Runs a face liveness check on one screen: an onboarding view, a camera capture session, a server
 * decode of the captured payload, then a result or retry screen. Control starts in onCreate and
 * showOnboarding. The start button either reuses a start model restored from saved state or calls
 * prepareSession, whose answer arrives in onSessionStarted; capture begins only once a start model
 * exists and onCameraReady has fired. Detector callbacks drive the overlay until
 * onDetectionComplete sends the payload to livenessApi, and onLivenessResponse either shows a
 * failure with retry or hands the result to SdkCore. Error paths build a LivenessResponse on
 * executor and then post a follow-up through handler, while awaitingResponse, isProcessing and
 * startPending decide which late callbacks still act.
 */
package com.ralnevio.facesdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.lifecycle.Observer;

import callback.NotificationCallback;

import configuration.LivenessConfiguration;
import model.SdkState;

import api.service.RequestPayload;
import api.service.SessionConfig;
import api.service.SessionFactory;
import core.LivenessCallback;
import api.service.FrameResult;
import api.service.TransactionResponse;
import api.service.DetectorCallback;
import api.service.ProcessingStage;

import enums.CameraError;
import enums.CustomizationColor;
import enums.CustomizationFont;
import enums.CustomizationImage;
import enums.LivenessErrorCode;
import enums.LivenessStatus;
import enums.LivenessType;
import enums.NotificationStatus;
import enums.ProcessStep;
import enums.RecordingProcess;

import exception.LivenessException;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import notification.LivenessNotification;

import org.json.JSONException;
import org.json.JSONObject;

import video.VideoEncoder;

import response.LivenessResponse;
import response.LivenessResponseBuilder;

import ui.DefaultStatusFragment;
import ui.ResultScreenListener;
import ui.StatusFragment;

import utils.BitmapUtils;
import utils.DeviceUtils;
import utils.FileUtils;
import utils.Logger;

/**
 * Also listens to accelerometer and magnetometer events so that each detection can carry the
 * device orientation from getDeviceOrientationJson.
 */
public final class LivenessCaptureActivity extends FaceCaptureBaseActivity implements
        SensorEventListener,
        ResultScreenListener,
        LivenessCallback {
    /**
     * Set in onDetectionComplete and cleared by showFailedResult and both cancel paths, so
     * onLivenessResponse drops a decode result that arrives after the screen stopped waiting for
     * it.
     */
    private boolean awaitingResponse;
    /**
     * Set by a successful startLivenessSession and cleared by the liveness response, the cancel
     * paths and onPause; stopByInactivity, onTimeout and onPause build an error response only
     * while it is true.
     */
    private boolean isProcessing;
    /**
     * Outcome of the current attempt, either a server result or an error from buildErrorResponse
     * or showError. resetDefaults clears it at each session start, and the cancel paths reuse it
     * when present instead of building a CANCELLED error.
     */
    private LivenessResponse response;
    private StatusFragment statusFragment;
    SessionConfig livenessApi;
    /**
     * Frame handed over at the last stage change; buildErrorResponse turns it into the error
     * image, so an error raised before the first stage change of a session carries no image.
     */
    private byte[] stageFrame;
    private SensorManager sensorManager;
    /**
     * Latest accelerometer and magnetometer readings; onSensorChanged combines them into
     * orientationAngles, which holds azimuth, pitch and roll in radians.
     */
    private final float[] accelerometerValues = new float[3];
    private final float[] magnetometerValues = new float[3];
    private final float[] orientationAngles = new float[3];
    /**
     * Set by onCameraReady and cleared in onPause; a start model that arrives while it is false
     * sets startPending instead of starting capture.
     */
    private boolean isCameraReady;
    /**
     * Records that a start model arrived before the camera was ready; onCameraReady starts the
     * session and clears it once a start model is present.
     */
    private boolean startPending;
    /**
     * Start model parsed from saved state in onCreate; when it carries a transactionId the start
     * button reuses it instead of requesting a new session.
     */
    private TransactionResponse restoredStartModel;

    /**
     * Runs on executor through buildErrorResponseAsync. With a stage frame, it decodes the bytes
     * at the camera preview size and rotates them by the frame rotation with filtering; a rotation
     * of 90 swaps the decoded width and height. Without a frame, the response has no images.
     */
    private void buildErrorResponse(final LivenessErrorCode errorCode, final Runnable runnable) {
        LivenessResponseBuilder builder = new LivenessResponseBuilder();
        final String tag = getTag();
        final String transactionId = getTransactionId();
        final LivenessException exception = new LivenessException(errorCode);

        final byte[] frame = this.stageFrame;
        Bitmap[] images = null;
        if (frame != null) {
            Bitmap decoded = BitmapUtils.decode(frame, cameraFragment.getPreviewWidth(), cameraFragment.getPreviewHeight());
            final Matrix matrix = new Matrix();
            matrix.postRotate(cameraFragment.getFrameRotation());
            images = new Bitmap[]{
                    Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true)
            };
        }
        this.response = builder.setDetails(
                tag,
                transactionId,
                exception,
                images
        ).build();
        // The response is assigned before the follow-up is posted, so runnables that read
        // this.response see the new error response.
        this.handler.post(runnable);
    }

    /**
     * Builds a fresh notification for each call; when SdkCore has no notification callback, the
     * notification is only logged and then dropped.
     */
    protected static void notifyClient(NotificationStatus status, LivenessResponse livenessResponse) {
        final SdkCore sdk = SdkCore.getInstance();
        sdk.logger.debug("NotifyClient " + status);
        final LivenessNotification notification = new LivenessNotification.Builder()
                .setData(status, livenessResponse)
                .build();
        sdk.logger.debug("Notify client with notification: status=" + notification.getStatus());
        final NotificationCallback callback = sdk.notificationCallback;
        if (callback != null) {
            callback.onNotification(notification);
        }
    }

    /**
     * Used by the delayed success path in deliverResponse; resources are released before the
     * response goes to SdkCore, and the activity finishes last.
     */
    private void finishWithResponse(LivenessResponse livenessResponse) {
        releaseResources();
        SdkCore.getInstance().deliverResponse(livenessResponse);
        this.finish();
    }

    /**
     * Switches to the completion view so the user can retry. Clearing awaitingResponse makes
     * onLivenessResponse ignore any decode result still in flight for this attempt.
     */
    private void showFailedResult(int[] messages) {
        final Logger logger = SdkCore.getInstance().logger;
        if (this.finished) {
            logger.debug("Skip show liveness results when activity has finished");
            return;
        }
        notifyClient(NotificationStatus.FAILED, response);
        this.awaitingResponse = false;
        this.statusFragment.showFailure(messages);
        this.binding.detectionLayout.setVisibility(View.INVISIBLE);
        this.binding.statusLayout.setVisibility(View.INVISIBLE);
        this.binding.completionView.setVisibility(View.VISIBLE);
    }

    /**
     * Removing the observer stops customization updates from restyling the onboarding view once it
     * is hidden.
     */
    private void onStartButtonClicked(Observer<SdkState> observer, View view) {
        notifyClient(NotificationStatus.START, response);
        this.binding.onboarding.getRoot().setVisibility(View.INVISIBLE);
        SdkCore.getInstance().getCustomization().getUiConfiguration().removeObserver(observer);
        // A restored model without a transactionId counts as absent, so a new session is
        // requested; otherwise the restored model is reused and capture starts now or when the
        // camera becomes ready.
        if (this.restoredStartModel == null || this.restoredStartModel.transactionId == null) {
            this.prepareSession();
        } else {
            this.faceProcessor.setStartModel(this.restoredStartModel);
            if (this.isCameraReady) {
                this.startLivenessSession();
            } else {
                this.startPending = true;
            }
        }
    }

    /**
     * Runs each time the observed UI configuration emits a value, until the start or close button
     * removes the observer. The three message labels share one font and one text colour.
     */
    private void applyOnboardingCustomization(SdkState uiConfiguration) {
        this.binding.onboarding.getRoot().setBackgroundColor(
                uiConfiguration.getColor(CustomizationColor.ONBOARDING_SCREEN_BACKGROUND, this.getResources())
        );

        uiConfiguration.applyButtonImage(this.binding.onboarding.closeButton, this.getResources(), CustomizationImage.ONBOARDING_SCREEN_CLOSE_BUTTON);

        uiConfiguration.applyBackgroundColor(this.binding.onboarding.startButton, this.getResources(), CustomizationColor.ONBOARDING_SCREEN_START_BUTTON_BACKGROUND);
        this.binding.onboarding.startButton.setTextColor(uiConfiguration.getColor(CustomizationColor.ONBOARDING_SCREEN_START_BUTTON_TITLE, this.getResources()));
        uiConfiguration.applyButtonFont(CustomizationFont.ONBOARDING_SCREEN_START_BUTTON, this, this.binding.onboarding.startButton);

        uiConfiguration.applyLabelFont(CustomizationFont.ONBOARDING_SCREEN_TITLE_LABEL, this, this.binding.onboarding.titleLabel);
        uiConfiguration.applyLabelFont(CustomizationFont.ONBOARDING_SCREEN_SUBTITLE_LABEL, this, this.binding.onboarding.subtitleLabel);
        uiConfiguration.applyLabelFont(CustomizationFont.ONBOARDING_SCREEN_MESSAGE_LABELS, this, this.binding.onboarding.illuminationLabel);
        uiConfiguration.applyLabelFont(CustomizationFont.ONBOARDING_SCREEN_MESSAGE_LABELS, this, this.binding.onboarding.accessoriesLabel);
        uiConfiguration.applyLabelFont(CustomizationFont.ONBOARDING_SCREEN_MESSAGE_LABELS, this, this.binding.onboarding.cameraLevelLabel);
        this.binding.onboarding.titleLabel.setTextColor(
                uiConfiguration.getColor(CustomizationColor.ONBOARDING_SCREEN_TITLE_LABEL_TEXT, this.getResources())
        );
        final int subtitleColor = uiConfiguration.getColor(CustomizationColor.ONBOARDING_SCREEN_SUBTITLE_LABEL_TEXT, this.getResources());
        this.binding.onboarding.subtitleLabel.setTextColor(subtitleColor);
        final int messageColor = uiConfiguration.getColor(CustomizationColor.ONBOARDING_SCREEN_MESSAGE_LABELS_TEXT, this.getResources());
        this.binding.onboarding.illuminationLabel.setTextColor(messageColor);
        this.binding.onboarding.accessoriesLabel.setTextColor(messageColor);
        this.binding.onboarding.cameraLevelLabel.setTextColor(messageColor);

        uiConfiguration.applyImage(this.binding.onboarding.illuminationImage, this.getResources(), CustomizationImage.ONBOARDING_SCREEN_ILLUMINATION);
        uiConfiguration.applyImage(this.binding.onboarding.accessoriesImage, this.getResources(), CustomizationImage.ONBOARDING_SCREEN_ACCESSORIES);
        uiConfiguration.applyImage(this.binding.onboarding.cameraLevelImage, this.getResources(), CustomizationImage.ONBOARDING_SCREEN_CAMERA_LEVEL);
    }

    /**
     * Each call runs on the screen's thread pool, so decoding and rotating the frame stays
     * off the calling thread.
     */
    private void buildErrorResponseAsync(LivenessErrorCode errorCode, Runnable runnable) {
        this.executor
                .execute(
                        () -> {
                            this.buildErrorResponse(errorCode, runnable);
                        }
                );
    }

    /**
     * An activity that has already finished only logs, and a null response is ignored. Every
     * status other than PASSED, and PASSED when the process steps list SUCCESS_STEP, releases
     * resources, hands the response to SdkCore and finishes at once. Only a PASSED result without
     * SUCCESS_STEP shows the success view, sends SUCCESS and finishes 1000 ms later through
     * finishWithResponse.
     */
    private void deliverResponse(LivenessResponse livenessResponse) {
        Logger logger = SdkCore.getInstance().logger;
        if (this.finished) {
            logger.debug("Notify with results to already finished activity");
        } else if (livenessResponse != null) {
            logger.debug("Notify with results, liveness: " + livenessResponse.getStatus() + ", error: " + (livenessResponse.getError() == null ? "no error" : livenessResponse.getError().getErrorCode()));
            final boolean notPassed = livenessResponse.getStatus() != LivenessStatus.PASSED;
            if (notPassed || Arrays.asList(((LivenessConfiguration) this.configuration).getProcessSteps())
                    .contains(ProcessStep.SUCCESS_STEP)) {
                this.releaseResources();
                SdkCore.getInstance()
                        .deliverResponse(livenessResponse);
                this.finish();
            } else {
                this.statusFragment.showSuccess();
                this.notifyClient(NotificationStatus.SUCCESS, livenessResponse);
                // The no-argument Handler binds to the calling thread's looper, so this branch has
                // to run on a thread that has one.
                new Handler()
                        .postDelayed(
                                () -> this.finishWithResponse(livenessResponse),
                                1000
                        );
            }
        } else {
            logger.debug("Notify with null response");
        }
    }

    /**
     * Unlike cancelProcess, this hands the response straight to SdkCore without deliverResponse,
     * so no success view is shown and nothing here finishes the activity; onBackPressed releases
     * resources after this returns. Without a response, a CANCELLED error is built on executor
     * first.
     */
    private void cancelByBackButton() {
        SdkCore.getInstance().logger.debug("Cancel process by back button");
        this.awaitingResponse = false;
        this.isProcessing = false;
        if (this.response != null) {
            SdkCore.getInstance()
                    .deliverResponse(this.response);
        } else {
            this.buildErrorResponseAsync(
                    LivenessErrorCode.CANCELLED,
                    () -> {
                        this.passCurrentResponseToSdk();
                    }
            );
        }
    }

    /**
     * resetDefaults runs first so the new attempt starts with no old response or stage frame. If
     * the base session fails to start, a SESSION_START_FAILED response is delivered and the
     * activity finishes; otherwise frames are unpaused and processing is marked active.
     */
    private void startLivenessSession() {
        resetDefaults();
        // Calls the base class startSession explicitly rather than this class's override.
        if (!super.startSession()) {
            LivenessResponse failedResponse = new LivenessResponseBuilder()
                    .setException(new LivenessException(LivenessErrorCode.SESSION_START_FAILED))
                    .build();
            this.releaseResources();
            SdkCore.getInstance()
                    .deliverResponse(failedResponse);
            finish();
        } else {
            this.framePaused = false;
            this.isProcessing = true;
            this.uiFragment.setMessage(
                    SdkCore.getInstance().getLocalizedString(getApplicationContext(), this.sdkListener, R.string.hint_session_started)
            );
        }
    }

    /**
     * Delivers through deliverResponse, so the activity finishes once a response exists.
     * faceProcessor.abort runs right away, before any asynchronously built CANCELLED response is
     * ready.
     */
    private void cancelProcess() {
        SdkCore.getInstance().logger.debug("Cancel process");
        this.awaitingResponse = false;
        this.isProcessing = false;
        if (this.response != null) {
            this.deliverResponse(this.response);
        } else {
            this.buildErrorResponseAsync(
                    LivenessErrorCode.CANCELLED,
                    () -> {
                        deliverCurrentResponse();
                    }
            );
        }
        this.faceProcessor.abort();
    }

    /**
     * Shows the onboarding overlay and wires its buttons to the shared observer, so either button
     * can detach it.
     */
    private void showOnboarding() {
        // skipOnboarding is true when the configured steps include ONBOARDING_STEP; in that case
        // the start button is clicked in code below, so the start path runs at once.
        final boolean skipOnboarding = Arrays.asList(
                ((LivenessConfiguration) configuration).getProcessSteps()
        ).contains(ProcessStep.ONBOARDING_STEP);
        // Stores go_button_state as true the first time this runs; later runs find it already set
        // and skip the write.
        final SharedPreferences sharedPreferences = getSharedPreferences("FaceSDK", Context.MODE_PRIVATE);
        if (!sharedPreferences.getBoolean("go_button_state", false)) {
            sharedPreferences
                    .edit()
                    .putBoolean("go_button_state", true)
                    .apply();
        }
        final Observer<SdkState> observer = this::applyOnboardingCustomization;
        SdkCore.getInstance()
                .getCustomization()
                .getUiConfiguration()
                .observe(this, observer);
        this.binding.onboarding.getRoot()
                .setVisibility(View.VISIBLE);
        this.binding.onboarding.getRoot()
                .setOnClickListener(
                        LivenessCaptureActivity::onOnboardingBackgroundClicked
                );
        this.binding.onboarding.closeButton.setOnClickListener(
                view -> {
                    this.onOnboardingCloseClicked(observer, view);
                }
        );
        this.binding.onboarding.startButton.setOnClickListener(
                view -> {
                    this.onStartButtonClicked(observer, view);
                }
        );
        // Has to follow the listener setup, because performClick runs the start listener attached
        // just above.
        if (skipOnboarding) {
            this.binding.onboarding.startButton.performClick();
        }
    }

    /**
     * Each call consumes one attempt. With a limit of 3, calls one to three return true and the
     * fourth returns false; a limit of zero or below allows unlimited retries.
     */
    private boolean canRetry() {
        this.attemptCount++;
        int attemptsLimit = ((LivenessConfiguration) this.configuration).getAttemptsCount();
        final boolean hasAbilityToRetry;
        if (attemptsLimit > 0) {
            hasAbilityToRetry = this.attemptCount <= attemptsLimit;
        } else {
            hasAbilityToRetry = true;
        }
        SdkCore.getInstance()
                .logger.debug("Do user has ability to retry: " + hasAbilityToRetry);
        return hasAbilityToRetry;
    }

    /**
     * Follow-up for the back-button cancel; it passes the response straight to SdkCore with no
     * finish or success handling.
     */
    private void passCurrentResponseToSdk() {
        SdkCore.getInstance()
                .deliverResponse(this.response);
    }

    /**
     * Follow-up for cancelProcess; it routes the response built on executor through
     * deliverResponse.
     */
    private void deliverCurrentResponse() {
        this.deliverResponse(this.response);
    }

    /**
     * Posted 300 ms after onSessionReset; it requests a new start model and brings the detection
     * and status layouts back in place of the completion view.
     */
    private void restartSession() {
        this.finishReason = 0;
        this.prepareSession();
        this.binding.detectionLayout.setVisibility(View.VISIBLE);
        this.binding.statusLayout.setVisibility(View.VISIBLE);
        this.binding.completionView.setVisibility(View.INVISIBLE);
        if (this.binding != null) {
            this.binding.faceOverlay.invalidate();
        }
    }

    /**
     * Follow-up for a processing timeout: while attempts remain the failure screen is shown,
     * otherwise the timeout error is delivered and the activity finishes.
     */
    private void onTimeoutResponseReady() {
        final Logger logger = SdkCore.getInstance().logger;
        if (this.canRetry()) {
            logger.debug("Show result by timeout");
            this.showFailedResult(
                    new int[]
                            {
                                    R.string.result_failed_title,
                                    R.string.result_failed_message
                            }
            );
        } else {
            this.deliverResponse(this.response);
        }
    }

    /**
     * Posted by onStageChanged 1000 ms after it pauses frames, so detection restarts about one
     * second after each stage change.
     */
    private void resumeProcessing() {
        this.framePaused = false;
        this.faceProcessor.resume();
    }

    /**
     * Follow-up when onPause stops processing; it uses the same retry check and failure screen as
     * the timeout path.
     */
    private void onPauseResponseReady() {
        final Logger logger = SdkCore.getInstance().logger;
        if (this.canRetry()) {
            logger.debug("Show result by application inactive");
            this.showFailedResult(
                    new int[]
                            {
                                    R.string.result_failed_title,
                                    R.string.result_failed_message
                            }
            );
        } else {
            this.deliverResponse(this.response);
        }
    }

    /**
     * Follow-up for stopByInactivity, reached through onProcessingInterrupted; it uses the same
     * retry rule as the other interruption paths.
     */
    private void onInactiveResponseReady() {
        final Logger logger = SdkCore.getInstance().logger;
        if (this.canRetry()) {
            logger.debug("Show result by application inactive");
            this.showFailedResult(
                    new int[]
                            {
                                    R.string.result_failed_title,
                                    R.string.result_failed_message
                            }
            );
        } else {
            this.deliverResponse(this.response);
        }
    }

    /**
     * Clears the start model first, so until onSessionStarted supplies the new one,
     * getTransactionId returns null and getTag falls back to the configured tag only.
     */
    private void prepareSession() {
        this.notifyClient(NotificationStatus.PREPARING, this.response);
        this.faceProcessor.setStartModel(null);
        this.livenessApi.startRequest(
                this.getTag(),
                ((LivenessConfiguration) this.configuration).getLivenessType(),
                DeviceUtils.getDeviceInfo(getApplicationContext()),
                DeviceUtils.getAppVersion(getApplicationContext())
        );
    }

    /**
     * Video upload is enabled for every recording process except NOT_UPLOAD.
     */
    private void resetDefaults() {
        SdkCore.getInstance().logger.debug("Set up default values");
        this.isVideoUploadEnabled = ((LivenessConfiguration) this.configuration).getRecordingProcess() != RecordingProcess.NOT_UPLOAD;
        this.faceProcessor.reset();
        this.response = null;
        this.stageFrame = null;
    }

    /**
     * Only acts while processing, which avoids building a second error response when processing
     * has already ended.
     */
    private void stopByInactivity() {
        if (!this.isProcessing) {
            return;
        }
        SdkCore.getInstance().logger.debug("Stop liveness by pause in background");
        this.binding.faceOverlay.stop();
        this.binding.progressView.stop();
        this.buildErrorResponseAsync(
                LivenessErrorCode.APPLICATION_INACTIVE,
                () -> {
                    onInactiveResponseReady();
                }
        );
    }

    // Consumes clicks so they do not reach the views below the onboarding screen.
    private static void onOnboardingBackgroundClicked(final View view) {
    }

    /**
     * Detaches the customization observer before handing off to onCloseClicked, which cancels and
     * closes.
     */
    private void onOnboardingCloseClicked(Observer<SdkState> observer, View view) {
        SdkCore.getInstance().getCustomization().getUiConfiguration().removeObserver(observer);
        this.onCloseClicked();
    }

    /**
     * Reads the whole video into memory and passes the bytes to the face processor;
     * sendLivenessVideo runs it on executor.
     */
    private void uploadVideoFile(File file) {
        final byte[] videoData = FileUtils.readBytes(file);
        this.faceProcessor.uploadVideoData(videoData);
    }

    /**
     * Receives the answer to prepareSession. A start model carrying an exception becomes an error
     * response; otherwise it is stored in faceProcessor, its transaction id goes to SdkCore, and
     * capture starts now or is left pending until the camera is ready.
     */
    private void onSessionStarted(TransactionResponse startModel) {
        if (startModel.exception != null) {
            this.deliverResponse(
                    new LivenessResponseBuilder()
                            .setException(startModel.exception)
                            .build()
            );
        } else {
            this.faceProcessor.setStartModel(startModel);
            SdkCore.getInstance().setTransactionId(startModel.transactionId);
            if (!this.isCameraReady) {
                this.startPending = true;
            } else {
                this.startLivenessSession();
            }
        }
    }

    /**
     * Receives the decode result registered in onDetectionComplete. If a video path is already
     * queued under the session id it is sent now; otherwise the session id is stored under its own
     * key. A finished activity or missing payload data ends handling here.
     */
    private void onLivenessResponse(RequestPayload detectionResult, FrameResult result) {
        SdkCore.getInstance().logger.debug("Liveness api callback called");
        this.isProcessing = false;
        if (!this.awaitingResponse) {
            return;
        }
        final String sessionId = result.getResult().getSessionId();
        final String videoPath = videoQueue.get(sessionId);
        if (videoPath != null) {
            sendLivenessVideo(videoEncoder, videoPath, sessionId, this.attemptCount);
        } else {
            videoQueue.put(sessionId, sessionId);
        }
        SdkCore.getInstance().logger.debug("Ready to send video: " + sessionId);
        final Logger logger = SdkCore.getInstance().logger;
        if (this.finished) {
            logger.debug("Activity has already finished");
            return;
        }
        if (detectionResult.data != null) {
            this.response = result.getResult();
            if (this.freeOrientation) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            // canRetry only runs for incomplete results, so a completed result never consumes an
            // attempt.
            if (!result.isComplete() && this.canRetry()) {
                this.showFailedResult(result.getFeedbackFlags());
            } else {
                this.deliverResponse(this.response);
            }
        } else {
            logger.debug("Base64 image is null");
        }
    }

    @Override
    protected final int getDetectionMode() {
        return ((LivenessConfiguration) configuration).getLivenessType() == LivenessType.PASSIVE ?
                3 : 1;
    }

    /**
     * The configured tag wins; when it is null the start model's tag is used, and with no start
     * model the result is null.
     */
    @Override
    protected final String getTag() {
        String tag = ((LivenessConfiguration) configuration).getTag();
        TransactionResponse startModel = this.faceProcessor.getStartModel();
        if (tag == null) tag = (startModel == null ? null : startModel.tag);
        return tag;
    }

    @Override
    protected final Float getMinBrightness() {
        return null;
    }

    /**
     * Moves the overlay to the new sector, keeps the frame for a later error image, and pauses
     * frames with hints off until resumeProcessing runs 1000 ms later.
     */
    public final void onStageChanged(final byte[] frame, int targetSector) {
        SdkCore.getInstance().logger.debug("Processing state changed");
        this.binding.faceOverlay.setFaceHoldStill(false);
        this.targetSector = targetSector;
        this.binding.faceOverlay.setTargetSector(this.targetSector);
        SdkCore.getInstance().logger.debug("Moved to new stage");
        this.notifyClient(NotificationStatus.NEXT_STAGE, this.response);
        this.stageFrame = frame;
        this.binding.faceOverlay.setStage(ProcessingStage.eFL_ProcessingStage_Near);
        this.uiFragment.clearHint();
        this.uiFragment.setHintEnabled(false);
        framePaused = true;
        this.handler.postDelayed(this::resumeProcessing, 1000L);
    }

    @Override
    protected final Integer getNormalTimeout() {
        return null;
    }

    @Override
    protected final Integer getMessageQueueSize() {
        return null;
    }

    @Override
    protected final Float getMinHoldStillFraction() {
        return null;
    }

    /**
     * Stops the overlay and progress animations, then completes the session with the given start
     * model unless a synchronous upload is still running.
     */
    public final void abortOperation(TransactionResponse startModel) {
        SdkCore.getInstance().logger.debug("Abort operation called");
        this.binding.faceOverlay.stop();
        this.binding.progressView.stop();
        if (((LivenessConfiguration) configuration).getRecordingProcess() == RecordingProcess.SYNCHRONOUS_UPLOAD && this.faceProcessor.isUploadInProgress()) {
            return;
        }
        this.faceProcessor.complete(startModel);
    }

    @Override
    protected final Float getHoldStillTimeout() {
        return null;
    }

    /**
     * Null until a start model is set by onSessionStarted or the restored start path.
     */
    @Override
    protected final String getTransactionId() {
        return (this.faceProcessor.getStartModel() != null ? this.faceProcessor.getStartModel().transactionId : null);
    }

    /**
     * Keeps the recorded video only for synchronous upload, the same case in which
     * sendLivenessVideo uploads through faceProcessor.
     */
    @Override
    protected final boolean shouldKeepVideo() {
        return ((LivenessConfiguration) configuration).getRecordingProcess() == RecordingProcess.SYNCHRONOUS_UPLOAD;
    }

    @Override
    protected final boolean shouldHideCamera() {
        return true;
    }

    /**
     * statusFragment can be null when onCreate returned early on a permission or camera flag,
     * hence the check.
     */
    @Override
    protected final void releaseResources() {
        super.releaseResources();
        if (this.statusFragment != null) {
            this.statusFragment.release();
        }
    }

    @Override
    protected final boolean startSession() {
        throw null;
    }

    /**
     * finishReason is set before the base timeout runs. The timeout error is built only while
     * processing, but abortOperation runs in every case.
     */
    @Override
    public final void onTimeout() {
        SdkCore.getInstance()
                .logger.debug("timeout from Core");
        this.finishReason = 2;
        super.onTimeout();
        final Logger logger = SdkCore.getInstance().logger;
        if (this.isProcessing) {
            logger.debug("Stop liveness");
            this.binding.faceOverlay.stop();
            this.binding.progressView.stop();
            this.buildErrorResponseAsync(
                    LivenessErrorCode.PROCESSING_TIMEOUT,
                    () -> {
                        this.onTimeoutResponseReady();
                    }
            );
        }
        this.abortOperation(this.faceProcessor.getStartModel());
    }

    /**
     * Aborts the current capture, shows the fit-face hint again, and clears the start model so
     * that restartSession, 300 ms later, requests a fresh session.
     */
    @Override
    public final void onSessionReset() {
        super.onSessionReset();
        this.binding.faceOverlay.reset();
        this.uiFragment.clearHint();
        this.uiFragment.setMessage(
                SdkCore.getInstance().getLocalizedString(getApplicationContext(), this.sdkListener, R.string.hint_fit_face)
        );
        this.faceProcessor.abort();
        this.finishReason = 3;
        this.resetCapture();
        this.faceProcessor.setStartModel(null);
        this.handler.postDelayed(this::restartSession, 300L);
    }

    /**
     * Shows the processing status and sends PROCESSING, then completes the session unless a
     * synchronous upload is still running.
     */
    @Override
    public final void onDetectionFinished() {
        super.onDetectionFinished();
        SdkCore.getInstance()
                .logger.debug("face detection finished");
        this.uiFragment.clearHint();
        this.notifyClient(NotificationStatus.PROCESSING, this.response);
        this.statusFragment.showProcessing();
        final TransactionResponse startModel = this.faceProcessor.getStartModel();
        if (((LivenessConfiguration) this.configuration).getRecordingProcess() == RecordingProcess.SYNCHRONOUS_UPLOAD && this.faceProcessor.isUploadInProgress()
        ) {
            return;
        }
        this.faceProcessor.complete(startModel);
    }

    /**
     * Reports a frame processing failure through deliverResponse as an error response with no
     * images.
     */
    @Override
    public final void onFrameProcessingFailed() {
        this.deliverResponse(
                new LivenessResponseBuilder()
                        .setException(
                                new LivenessException(
                                        LivenessErrorCode.PROCESSING_FRAME_FAILED
                                )
                        )
                        .build()
        );
    }

    @Override
    protected final void processVideoOutput(VideoEncoder videoSource, String path, int attempt, String sessionId, boolean isSecondarySource) {
        // The incoming flag is ignored; a source counts as secondary whenever it is not
        // videoEncoder.
        super.processVideoOutput(videoSource, path, attempt, sessionId, videoSource != videoEncoder);
    }

    /**
     * Calls the base onCloseClicked directly, so cancelProcess runs once instead of twice through
     * this class's override.
     */
    public final void onCancelClicked() {
        SdkCore.getInstance()
                .logger.debug("Click on cancel button in liveness activity");
        cancelProcess();
        super.onCloseClicked();
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, final int accuracy) {
    }

    /**
     * The base back handling runs first, then the cancel, and resources are released last.
     */
    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        cancelByBackButton();
        releaseResources();
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        // Without a configuration extra the check runs with the default configuration.
        if (getIntent() != null && getIntent().getParcelableExtra("configuration") == null) {
            getIntent().putExtra("configuration", new LivenessConfiguration());
        }
        super.onCreate(bundle);
        final Intent intent = getIntent();
        String serviceUrl = SdkCore.getInstance().serviceUrl;
        if (intent != null) {
            // Whenever an intent exists its serviceUrl extra replaces the SdkCore value, even when
            // the extra is absent, and the default below then applies.
            serviceUrl = intent.getStringExtra("serviceUrl");
            // Missing flags count as true. If either is false, onCreate returns here with
            // sensorManager, livenessApi and statusFragment still unset, which is why onResume,
            // onDestroy and releaseResources check them.
            if (
                    !intent.getBooleanExtra("PermissionGranted", true)
                            || !intent.getBooleanExtra("AnyCameraAvailable", true)
            ) {
                return;
            }
        }
        // Falls back to a fixed default endpoint when no URL was supplied.
        if (serviceUrl == null) {
            serviceUrl = "https://api.service.example";
        }
        // An empty saved string is treated like a missing one, so no model is parsed from it.
        if (bundle != null) {
            final String savedModel = bundle.getString("liveness_Start_Model");
            if (savedModel != null && !savedModel.isEmpty()) {
                this.restoredStartModel = TransactionResponse.parse(savedModel);
            }
        }
        this.sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The session gets onSessionStarted wrapped in a WeakReference; its answer to
        // prepareSession comes back through that callback.
        this.livenessApi = SessionFactory.createSession(
                serviceUrl,
                SdkCore.getInstance().requestCallbackRef,
                new WeakReference<>(this::onSessionStarted)
        );
        this.cameraFragment.setPreviewSize(1280, 960);
        DeviceUtils.setLocale(getApplicationContext(), ((LivenessConfiguration) this.configuration).getLocale());
        this.showOnboarding();
        // A custom status fragment class is built through its no-argument constructor; if
        // reflection fails the error is logged and the default fragment is used.
        if (((LivenessConfiguration) this.configuration).getStatusFragmentClass() != null) {
            try {
                this.statusFragment = ((LivenessConfiguration) this.configuration).getStatusFragmentClass().getConstructor().newInstance();
            } catch (NoSuchMethodException
                     | IllegalAccessException
                     | InstantiationException
                     | InvocationTargetException e) {
                SdkCore.getInstance().logger.error(e);
            }
        }
        if (this.statusFragment == null) this.statusFragment = new DefaultStatusFragment();
        this.getSupportFragmentManager().beginTransaction()
                .replace(R.id.status_container, this.statusFragment)
                .commit();
        this.binding.faceOverlay.start();
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // livenessApi is null when onCreate returned early.
        if (this.livenessApi != null) {
            this.livenessApi.clearReferences();
        }
    }

    @Override
    protected final void onPause() {
        super.onPause();
        // Clearing the flag makes a start model that arrives while paused wait for the next
        // onCameraReady.
        this.isCameraReady = false;
        if (this.sensorManager != null)
            this.sensorManager.unregisterListener(this);
        // Everything below runs only while a liveness session is processing.
        if (!this.isProcessing) return;
        SdkCore.getInstance().logger.debug("Called onPause activity");
        this.finishReason = 3;
        if (this.isProcessing) {
            SdkCore.getInstance().logger.debug("Abort face detector module, pause activity");
            this.faceProcessor.abort();
            this.isProcessing = false;
            SdkCore.getInstance().logger.debug("Stop liveness by pause in background");
            this.binding.faceOverlay.stop();
            this.binding.progressView.stop();
            // The APPLICATION_INACTIVE error is built on executor, and the retry decision follows
            // in onPauseResponseReady.
            this.buildErrorResponseAsync(
                    LivenessErrorCode.APPLICATION_INACTIVE,
                    () -> {
                        onPauseResponseReady();
                    }
            );
        }
        this.resetCapture();
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // sensorManager is null when onCreate returned early, so no sensor listeners are
        // registered.
        if (this.sensorManager == null) return;
        Sensor accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            this.sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL, SensorManager.SENSOR_DELAY_UI);
        }
        Sensor magnetometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (magnetometer != null) {
            this.sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Saves only a restored start model that has a response; a model obtained through
     * onSessionStarted lives in faceProcessor and is not written here.
     */
    @Override
    protected final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        SdkCore.getInstance().logger.debug("onSaveInstanceState = " + getTransactionId());
        if (this.restoredStartModel == null || this.restoredStartModel.response == null) return;
        bundle.putSerializable("liveness_Start_Model", this.restoredStartModel.response);
    }

    /**
     * The rotation matrix is recomputed on every event from the latest readings of both sensors,
     * so an event from either sensor refreshes orientationAngles.
     */
    @Override
    public final void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(sensorEvent.values, 0, this.accelerometerValues, 0, this.accelerometerValues.length);
        } else if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(sensorEvent.values, 0, this.magnetometerValues, 0, this.magnetometerValues.length);
        }
        float[] rotationMatrix = new float[9];
        SensorManager.getRotationMatrix(rotationMatrix, null, this.accelerometerValues, this.magnetometerValues);
        SensorManager.getOrientation(rotationMatrix, orientationAngles);
    }

    /**
     * A missing file is skipped. With synchronous upload in progress the file is read and uploaded
     * on executor; every other case goes to the base implementation.
     */
    @Override
    protected final void sendLivenessVideo(VideoEncoder videoSource, String path, String sessionId, int attempt) {
        final File videoFile = new File(path);
        if (!videoFile.exists()) return;
        if (((LivenessConfiguration) configuration).getRecordingProcess() == RecordingProcess.SYNCHRONOUS_UPLOAD && faceProcessor.isUploadInProgress()) {
            this.executor.execute(() -> this.uploadVideoFile(videoFile)
            );
        } else
            super.sendLivenessVideo(videoSource, path, sessionId, attempt);
    }

    /**
     * Restarts after a failed result: it resets the overlay and hints, requests a new start model,
     * and swaps the completion view back for the detection layouts.
     */
    public final void onRetryClicked() {
        this.notifyClient(NotificationStatus.RETRY, this.response);
        SdkCore.getInstance()
                .logger.debug("Restart liveness session");
        this.finishReason = 0;
        this.uiFragment.setHintEnabled(true);
        this.binding.faceOverlay.reset();
        this.uiFragment.clearHint();
        this.uiFragment.setMessage(
                SdkCore.getInstance().getLocalizedString(getApplicationContext(), this.sdkListener, R.string.hint_fit_face)
        );
        this.prepareSession();
        this.binding.detectionLayout.setVisibility(View.VISIBLE);
        this.binding.statusLayout.setVisibility(View.VISIBLE);
        this.binding.completionView.setVisibility(View.INVISIBLE);
        if (this.binding != null) {
            this.binding.faceOverlay.invalidate();
        }
    }

    /**
     * A pending start runs only once a start model exists; otherwise startPending stays set for a
     * later call.
     */
    @Override
    public final void onCameraReady(boolean ready) {
        super.onCameraReady(ready);
        this.isCameraReady = true;
        if (this.startPending) {
            if (this.faceProcessor.getStartModel() != null) {
                startLivenessSession();
                startPending = false;
            }
        }
    }

    /**
     * Cancels the running check before the base close handling.
     */
    @Override
    public final void onCloseClicked() {
        SdkCore.getInstance()
                .logger.debug("Click on close button in liveness activity");
        cancelProcess();
        super.onCloseClicked();
    }

    /**
     * CAMERA_NOT_AVAILABLE maps to its own error code; every other camera error is reported as
     * CAMERA_NO_PERMISSION. The activity then finishes with that response.
     */
    @Override
    protected final void showError(CameraError cameraError) {
        LivenessErrorCode errorCode = LivenessErrorCode.CAMERA_NO_PERMISSION;
        if (cameraError == CameraError.CAMERA_NOT_AVAILABLE) {
            errorCode = LivenessErrorCode.CAMERA_NOT_AVAILABLE;
        }
        this.response = new LivenessResponseBuilder()
                .setException(new LivenessException(errorCode))
                .build();
        releaseResources();
        SdkCore.getInstance().deliverResponse(response);
        finish();
    }

    /**
     * Resumes the overlay and progress animations, moves to the new sector, clears lastMessage and
     * sends SECTOR_CHANGED.
     */
    public final void onTargetSectorChanged(final int targetSector) {
        this.binding.faceOverlay.resume();
        this.binding.progressView.start();
        SdkCore.getInstance()
                .logger.debug("Target sectore changed from " + this.targetSector + " to " + targetSector);
        this.targetSector = targetSector;
        this.binding.faceOverlay.setTargetSector(this.targetSector);
        this.lastMessage = null;
        this.notifyClient(NotificationStatus.SECTOR_CHANGED, this.response);
    }

    @Override
    protected final void sendNotification(NotificationStatus status) {
        notifyClient(status, this.response);
    }

    /**
     * With video upload enabled the face processor is aborted; otherwise only the recording is
     * stopped. Both cases then stop the check through stopByInactivity.
     */
    @Override
    protected final void onProcessingInterrupted() {
        if (this.isVideoUploadEnabled) {
            SdkCore.getInstance()
                    .logger.debug("Abort face detector module");
            this.faceProcessor.abort();
        } else {
            super.stopRecording();
        }
        this.finishReason = 3;
        this.stopByInactivity();
        this.resetCapture();
    }

    @Override
    protected final DetectorCallback getDetectionListener() {
        return this;
    }

    /**
     * Converts the radians in orientationAngles to degrees and negates pitch; an angle of about
     * 1.5708 becomes a yaw of about 90. A JSONException is logged and the method returns null.
     */
    @Override
    protected final String getDeviceOrientationJson() {
        if (orientationAngles == null) return null;
        String result = null;
        final JSONObject orientation = new JSONObject();
        try {
            orientation.put("yaw", Math.toDegrees(orientationAngles[0]));
            orientation.put("pitch", -Math.toDegrees(orientationAngles[1]));
            orientation.put("roll", Math.toDegrees(orientationAngles[2]));
            result = orientation.toString();
        } catch (JSONException e) {
            SdkCore.getInstance()
                    .logger.error(e);
        }
        return result;
    }

    /**
     * Does nothing without a start model. Otherwise it marks a response as awaited, registers
     * onLivenessResponse as the decode callback, copies the transaction id and tag into the
     * payload, and starts the decode.
     */
    public final void onDetectionComplete(final RequestPayload detectionResult, final TransactionResponse startModel) {
        if (startModel == null) {
            SdkCore.getInstance()
                    .logger.debug("Skip completion, liveness session is not started");
            return;
        }
        SdkCore.getInstance()
                .logger.debug("face detection complete, public key: " + detectionResult.contentType);
        this.awaitingResponse = true;
        this.livenessApi.setConfigRef(SdkCore.getInstance().requestCallbackRef);
        // The callback is set before startDecode so a response cannot arrive before it exists. It
        // captures this detectionResult for onLivenessResponse.
        this.livenessApi.setOwner(
                new WeakReference<>(
                        result -> this.onLivenessResponse(detectionResult, result)
                )
        );
        // The payload carries the start model's transactionId and tag, so the decode request
        // belongs to the started session.
        detectionResult.transactionId = startModel.transactionId;
        detectionResult.tag = startModel.tag;
        this.livenessApi.startDecode(getApplicationContext(), detectionResult);
    }
}
