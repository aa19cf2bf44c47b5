package com.ralnevio.facesdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;

import androidx.core.view.OneShotPreDrawListener;

import api.service.DetectorCallback;
import api.service.FaceCaptureCallback;
import api.service.ProcessingScreenFragment;
import enums.CameraError;
import enums.LivenessErrorCode;
import enums.NotificationStatus;
import exception.LivenessException;
import response.LivenessResponse;
import response.LivenessResponseBuilder;

/**
 * Captures one face: guides the user until the engine has the face, then shows the processing
 * screen and hands the captured image to the caller's result listener on SdkCore. Start it with
 * an Intent whose extra "configuration" is a FaceConfiguration.
 */
public final class FaceCaptureActivity extends FaceCaptureBaseActivity implements FaceCaptureCallback {
    /**
     * The engine's face capture scenario; the liveness scenarios are 1 and 3.
     */
    private static final int DETECTION_MODE = 2;

    @Override
    protected DetectorCallback getDetectionListener() {
        return this;
    }

    @Override
    protected int getDetectionMode() {
        return DETECTION_MODE;
    }

    @Override
    public void onCameraReady(boolean opened) {
        super.onCameraReady(opened);
        if (!opened || finished) {
            return;
        }
        // Each camera that opens (also after a switch) gets a new session, once the preview has its
        // size on the screen: the ovals are placed by it.
        View preview = cameraFragment.requireView();
        if (preview.getWidth() > 0) {
            startCapture();
        } else {
            OneShotPreDrawListener.add(preview, this::startCapture);
        }
    }

    private void startCapture() {
        if (finished) {
            return;
        }
        if (startSession()) {
            framePaused = false;
        } else {
            finishWithError(LivenessErrorCode.SESSION_START_FAILED);
        }
    }

    /**
     * Detection is over: the package is finalised, and its image comes to startProcessing.
     */
    @Override
    public void onDetectionFinished() {
        super.onDetectionFinished();
        faceProcessor.complete(null);
    }

    /**
     * Shows the processing screen while the captured image is decoded, then ends with it.
     *
     * @param preview the captured face image, Base64
     */
    public void startProcessing(String preview) {
        SdkCore.getInstance().logger.debug("Face captured, processing the image");
        getSupportFragmentManager().beginTransaction().replace(R.id.status_container, new ProcessingScreenFragment()).commit();
        executor.execute(() -> {
            byte[] bytes = Base64.decode(preview, Base64.DEFAULT);
            Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            LivenessResponse response = new LivenessResponseBuilder().setDetails(null, null, null, new Bitmap[]{image}).build();
            handler.post(() -> finishWithResult(response));
        });
    }

    /**
     * The engine's time ran out.
     */
    @Override
    public void onTimeout() {
        super.onTimeout();
        finishWithError(LivenessErrorCode.PROCESSING_TIMEOUT);
    }

    @Override
    public void onFrameProcessingFailed() {
        finishWithError(LivenessErrorCode.PROCESSING_FRAME_FAILED);
    }

    @Override
    public void onCloseClicked() {
        super.onCloseClicked();
        finishWithError(LivenessErrorCode.CANCELLED);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishWithError(LivenessErrorCode.CANCELLED);
    }

    @Override
    protected void showError(CameraError cameraError) {
        finishWithError(cameraError == CameraError.CAMERA_NOT_AVAILABLE ? LivenessErrorCode.CAMERA_NOT_AVAILABLE : LivenessErrorCode.CAMERA_NO_PERMISSION);
    }

    private void finishWithError(LivenessErrorCode code) {
        finishWithResult(new LivenessResponseBuilder().setException(new LivenessException(code)).build());
    }

    /**
     * The face capture's guidance steps go to the log.
     */
    @Override
    protected void sendNotification(NotificationStatus status) {
        SdkCore.getInstance().logger.debug("Face capture step: " + status);
    }

    @Override
    protected String getDeviceOrientationJson() {
        return null;
    }

    @Override
    protected Float getMinHoldStillFraction() {
        return null;
    }

    @Override
    protected Integer getMessageQueueSize() {
        return null;
    }

    @Override
    protected Float getMinBrightness() {
        return null;
    }

    @Override
    protected Integer getNormalTimeout() {
        return null;
    }

    @Override
    protected Float getHoldStillTimeout() {
        return null;
    }

    @Override
    protected boolean shouldHideCamera() {
        return false;
    }

    @Override
    protected boolean shouldKeepVideo() {
        return false;
    }

    @Override
    protected String getTransactionId() {
        return null;
    }

    @Override
    protected String getTag() {
        return null;
    }
}
