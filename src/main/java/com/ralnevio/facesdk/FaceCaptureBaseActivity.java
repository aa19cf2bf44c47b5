/*
 * Runs a face capture screen as an abstract activity; subclasses supply the detection mode,
 * thresholds, timeouts, notifications and error display. onCreate reads the configuration from the
 * intent and picks the screen orientation and camera. It then reuses or adds the camera and UI
 * fragments and builds the face detector module and the video uploader. onPreviewFrame hands each
 * unpaused preview frame, copied and tagged with camera-exposure and device-orientation JSON, to
 * the detector. Detector output returns through onFaceMessage, which sets the hint text, sends
 * notifications and drives the oval overlay and progress view, while startSession sizes those
 * views from the two ovals the detector returns. Encoded session videos are uploaded or queued by
 * transaction id, and finishWithResult hands the final response to the SDK's result listener and
 * clears the SDK session fields.
 */
package com.ralnevio.facesdk;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.ralnevio.facesdk.view.FaceAreaView;

import core.BaseActivity;
import core.CameraFragment;
import core.FaceCallback;
import core.SdkListener;

import video.VideoEncoder;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import core.LivenessViewBinding;
import api.service.DetectionRequest;
import api.service.DetectionResult;
import api.service.DetectorCallback;
import api.service.FaceDetectorModule;
import api.service.FaceMessage;
import api.service.FaceSessionBuilder;
import api.service.LivenessVideoUploader;
import api.service.OvalArea;
import api.service.ProcessingStage;

import model.FaceConfiguration;
import model.SdkState;

import org.json.JSONException;
import org.json.JSONObject;

import enums.CameraError;
import enums.Orientation;
import enums.LivenessErrorCode;
import enums.NotificationStatus;

import ui.DefaultUi;
import ui.UiFragment;

import utils.DeviceUtils;
import utils.ExposureUtils;

import callback.ResultListener;

import listeners.RequestListener;
import listeners.RequestCallback;

import response.LivenessResponseBuilder;
import response.LivenessResponse;

import exception.LivenessException;

public abstract class FaceCaptureBaseActivity extends BaseActivity implements FaceCallback, UiFragment.UiListener, DetectorCallback {

    /**
     * UI fragment found by the tag "uiTag" or created in onCreate; it receives hint text, the oval
     * rectangle, bar and overlay visibility, and screen brightness.
     */
    UiFragment uiFragment;
    /**
     * Number of cameras from Camera.getNumberOfCameras; onSwapCamera wraps the camera id within 0
     * to cameraCount - 1.
     */
    protected int cameraCount;
    /**
     * Window brightness saved in onResume; onPause writes it back and setLight passes it to the UI
     * fragment.
     */
    protected float screenBrightness;
    /**
     * Screen-light state used when the rear flash can't serve; isLightOrFlashOn combines it with
     * the torch state.
     */
    protected boolean lightState;
    protected FaceDetectorModule faceProcessor;
    private LivenessVideoUploader videoUploader;
    /**
     * Set after finish(); onResume then finishes again instead of resuming.
     */
    protected boolean finished;
    protected FaceConfiguration configuration;
    /**
     * While true, onFaceMessage leaves the hint text and lastMessage unchanged but still updates
     * progress and sector.
     */
    boolean messagesPaused;
    /**
     * Maps a transaction id to the output path of an encoded video that was not uploaded yet; a
     * later video for the same id replaces the earlier path.
     */
    protected HashMap<String, String> videoQueue;
    /**
     * Display rotation in degrees from onCreate, updated again when a half turn recreates the
     * screen. If the configuration lists no orientations, onCreate never sets it, so it stays 0.
     */
    private int lastRotation;
    /**
     * Message shown last; each notification fires only when the message differs from this value,
     * and startSession clears it so the first message of a session counts as new.
     */
    protected FaceMessage lastMessage;
    /**
     * Sector index shown for the turn-head message.
     */
    protected int targetSector;
    protected LivenessViewBinding binding;
    /**
     * Camera index; -1 means none chosen. onCreate replaces any value outside the camera range
     * with the first front camera.
     */
    protected int currentCameraId = -1;
    /**
     * Read when encoding starts and handed on to the upload together with the video.
     */
    protected int attemptCount = 1;
    /**
     * Starts true; while true, onPreviewFrame passes no frames to the detector.
     */
    protected boolean framePaused = true;
    /**
     * Counts paused frames so only the first few of them are logged; reset once frames flow again.
     */
    protected int frameCounter = 0;
    /**
     * Main-thread handler; onDestroy drops every callback and message still posted to it.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /** Work off the main thread; idle workers end after a minute. */
    protected final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * True when both or neither orientation is allowed; onDetectionFinished then locks the screen
     * in its current orientation.
     */
    protected boolean freeOrientation = false;
    /**
     * Passed to the customization inflater for the custom top and bottom views.
     */
    private final View.OnClickListener onClickListener = new ClickListener(this);
    /**
     * Kept in a field so that releaseResources removes the same observer instance that
     * onCameraReady registered.
     */
    private final Observer<SdkState> stateObserver = state -> onStateChanged(state);

    /**
     * Listener given to the FaceDetectorModule built in onCreate.
     */
    protected abstract DetectorCallback getDetectionListener();

    /**
     * Passed both to the FaceDetectorModule constructor and to each startSession call.
     */
    protected abstract int getDetectionMode();

    /**
     * JSON object text added to every frame's info under "deviceOrientation"; null leaves the key
     * out, and text that fails to parse is logged while the camera state already added stays.
     */
    protected abstract String getDeviceOrientationJson();

    /**
     * Copied into the DetectionRequest by startSession, like the other threshold and timeout
     * getters.
     */
    protected abstract Float getMinHoldStillFraction();

    protected abstract Integer getMessageQueueSize();

    protected abstract Float getMinBrightness();

    protected abstract Integer getNormalTimeout();

    /**
     * Called with NEW_SESSION at each session start and with guidance statuses when the detector
     * message changes.
     */
    protected abstract void sendNotification(NotificationStatus notificationStatus);

    /**
     * Rebuilds the screen, as after a half turn of the display.
     */
    public void onSessionReset() {
        recreate();
    }

    /**
     * Called from onCreate when the permission or camera extra is false; onCreate returns right
     * after, before fragments or the detector exist.
     */
    protected abstract void showError(CameraError cameraError);

    /**
     * With the front camera, true keeps the UI overlay invisible in onCameraReady.
     */
    protected abstract boolean shouldHideCamera();

    /**
     * Passed to each new encoder; true also makes processVideoOutput upload at once instead of
     * queueing.
     */
    protected abstract boolean shouldKeepVideo();

    protected abstract Float getHoldStillTimeout();

    /**
     * Read when encoding starts; it becomes the upload id and the videoQueue key.
     */
    protected abstract String getTransactionId();

    /**
     * Passed to the uploader with each video.
     */
    protected abstract String getTag();


    /**
     * Maps the display's Surface rotation constant to degrees; any value other than 90, 180 or 270
     * gives 0, e.g. ROTATION_270 gives 270.
     */
    private int getDisplayRotation() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_90) {
            return 90;
        }
        if (rotation != Surface.ROTATION_180) {
            return rotation != Surface.ROTATION_270 ? 0 : 270;
        }
        return 180;
    }

    /**
     * Uses the activity as lifecycle owner, so updates stop with it; a null LiveData means no
     * customization is applied.
     */
    private void observeCustomization() {
        LiveData<JSONObject> customizationData = SdkCore.getInstance().getCustomization().getCustomizationData();
        if (customizationData != null) {
            customizationData.observe(this, customization -> updateCustomization(customization));
        }
    }

    /**
     * Stops frame intake, resets the detector and marks the encoder not ready. startSession
     * re-arms detection.
     */
    protected final void resetCapture() {
        this.framePaused = true;
        this.faceProcessor.reset();
        this.isVideoUploadEnabled = false;
    }

    /**
     * Undoes the observer registration made in onCameraReady; finishWithResult calls it before
     * notifying the listener.
     */
    protected void releaseResources() {
        if (this.uiFragment != null) {
            this.uiFragment.release();
        }
        SdkCore.getInstance().getCustomization().getUiConfiguration().removeObserver(this.stateObserver);
    }

    /**
     * Returns false when the detector gives no result or not exactly two ovals; the overlay then
     * keeps its old layout and no encoder is made.
     */
    protected boolean startSession() {
        this.lastMessage = null;
        sendNotification(NotificationStatus.NEW_SESSION);
        SdkCore.getInstance().logger.debug("Called start new session");
        DetectionRequest detectionRequest = new DetectionRequest();
        detectionRequest.setPreviewWidth(this.cameraFragment.getPreviewWidth());
        detectionRequest.setPreviewHeight(this.cameraFragment.getPreviewHeight());
        int displayRotation = getDisplayRotation();
        // Front camera adds the display rotation, back camera subtracts it
        detectionRequest.setRotation((this.cameraFragment.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT ? this.cameraFragment.getSensorOrientation() + displayRotation : (this.cameraFragment.getSensorOrientation() - displayRotation) + 360) % 360);
        detectionRequest.setDeviceInfo(DeviceUtils.getDeviceInfo(getApplicationContext()));
        detectionRequest.setAppVersion(DeviceUtils.getAppVersion(getApplicationContext()));
        detectionRequest.setFov(this.cameraFragment.getFov());
        detectionRequest.setFocalLength(this.cameraFragment.getFocalLength());
        detectionRequest.setMinBrightness(getMinBrightness());
        detectionRequest.setNormalTimeout(getNormalTimeout());
        detectionRequest.setMinHoldStillFraction(getMinHoldStillFraction());
        detectionRequest.setMessageQueueSize(getMessageQueueSize());
        detectionRequest.setHoldStillTimeout(getHoldStillTimeout());
        DetectionResult session = this.faceProcessor.startSession(getDetectionMode(), detectionRequest);
        if (session == null || session.ovals == null || session.ovals.size() != 2) {
            return false;
        }
        // Mode 0 counts as portrait, where frame width pairs with preview width; other modes pair
        // frame width with preview height. Example: mode 0, frame width 1080, preview width 720
        // gives widthScale 1.5.
        boolean portrait = this.orientationMode == 0;
        float widthScale = (float) this.cameraFragment.getFrameWidth() / (portrait ? this.cameraFragment.getPreviewWidth() : this.cameraFragment.getPreviewHeight());
        float heightScale = (float) this.cameraFragment.getFrameHeight() / (portrait ? this.cameraFragment.getPreviewHeight() : this.cameraFragment.getPreviewWidth());
        // setOvals and calculateRect all receive heightScale before widthScale and frame height
        // before width; keep this order the same across these calls.
        this.binding.faceOverlay.setOvals(session.ovals, heightScale, widthScale, this.cameraFragment.getFrameHeight(), this.cameraFragment.getFrameWidth());
        this.binding.faceOverlay.setStage(ProcessingStage.eFL_ProcessingStage_Normal);
        this.uiFragment.setOvalRect(this.binding.faceOverlay.getOvalRectF());
        if (session.ovals != null && session.ovals.size() == 2) {
            OvalArea ovalArea = session.ovals.get(1);
            ViewGroup.LayoutParams layoutParams = this.binding.progressView.getLayoutParams();
            // The progress view becomes twice the second oval's size values on each axis, scaled;
            // size.y 150 with widthScale 1.5 gives a height of 450.
            layoutParams.height = (int) ((ovalArea.size.y * 2) * widthScale);
            layoutParams.width = (int) ((ovalArea.size.x * 2) * heightScale);
            this.binding.progressView.setLayoutParams(layoutParams);
            this.binding.progressView.setNumSectors(session.sectors);
        } else {
            SdkCore.getInstance().logger.warn("Cannot set oval size for empty oval area list");
        }
        if (session.ovals != null && session.ovals.size() == 2) {
            RectF normalOval = FaceAreaView.calculateRect(this.binding.faceOverlay, session.ovals.get(0), heightScale, widthScale, this.cameraFragment.getFrameHeight(), this.cameraFragment.getFrameWidth());
            RectF nearOval = FaceAreaView.calculateRect(this.binding.faceOverlay, session.ovals.get(1), heightScale, widthScale, this.cameraFragment.getFrameHeight(), this.cameraFragment.getFrameWidth());
            // Shift is half the overlay height left over beside the taller oval, minus a dimension
            // offset. Example: overlay 2000, taller oval 1200, offset 100 gives 300, moving the
            // camera layout up 300 and the bottom layout down 300; a negative shift leaves both
            // where they are.
            float shift = ((this.binding.faceOverlay.getHeight() - Math.max(normalOval.height(), nearOval.height())) / 2.0f) - getResources().getDimension(R.dimen.camera_layout_offset);
            if (!(shift < 0.0f)) {
                this.binding.cameraLayout.setY(-((float) Math.floor(shift)));
                this.binding.bottomCustomLayout.setY((float) Math.floor(shift));
            }
        } else {
            SdkCore.getInstance().logger.warn("Cannot shift camera layout for empty oval area list");
        }
        this.binding.faceOverlay.setSectors(session.sectors);
        this.binding.faceOverlay.setNumSectors(session.sectors);
        // Passes the sensor orientation in quarter turns by integer division, e.g. 270 gives 3.
        this.binding.faceOverlay.setRotation(this.cameraFragment.getSensorOrientation() / 90);
        // resetCapture clears isVideoUploadEnabled, so no encoder is made for this session until the flag
        // is set true again.
        if (!this.isVideoUploadEnabled) {
            SdkCore.getInstance().logger.debug("Video encoder is not initialized");
        } else {
            // Output goes to a "FaceVideo" path in the app's files directory; the encoder also
            // gets the keep-video flag.
            this.videoEncoder = new VideoEncoder(this, shouldKeepVideo(), new File(getFilesDir(), "FaceVideo").getPath());
            onEncoderCreated();
            startVideoEncoding();
        }
        return true;
    }

    @Override
    public void onTimeout() {
        resetCapture();
        endRecording();
    }

    @Override
    public final void onPreviewFrame(byte[] frame) {
        int displayRotation = getDisplayRotation();
        // A difference of 180 (0 and 180, or 90 and 270) is a half turn, which recreates the
        // screen on the same camera; a quarter turn gives 90 or 270 and is not handled here.
        if (Math.abs(this.lastRotation - displayRotation) == 180) {
            SdkCore.getInstance().logger.debug("recreate activity after rotate");
            this.cameraFragment.setCameraId(this.cameraFragment.getActiveCameraId());
            onSessionReset();
            this.lastRotation = displayRotation;
            return;
        }
        // Runs for every frame that is not a half turn, paused or not.
        onPreviewFrameInternal(frame);
        if (this.framePaused) {
            // Only the first five paused frames are logged; the counter is reset when an unpaused
            // frame arrives.
            if (this.frameCounter++ < 5) {
                SdkCore.getInstance().logger.debug("onFrame: Preview frame when completed already, ignoring");
                return;
            }
            return;
        }
        this.frameCounter = 0;
        // A null buffer from the original array drops the frame; the detector then gets a buffer
        // over a fresh copy, not the array the camera handed in.
        if (this.faceProcessor.isPaused() || this.cameraFragment.toBuffer(frame) == null) {
            return;
        }
        SdkCore.getInstance().logger.debug("onFrame: put frame to Face Detector Module");
        ByteBuffer buffer = this.cameraFragment.toBuffer(Arrays.copyOf(frame, frame.length));
        Float exposureTime = this.cameraFragment.getExposureTime();
        Integer iso = this.cameraFragment.getIso();
        Float brightness = this.cameraFragment.getBrightness();
        // JSONObject.put with a null value drops that key, so a missing exposure time or ISO is
        // simply left out.
        JSONObject cameraState = new JSONObject();
        String cameraStateJson = null;
        try {
            cameraState.put("ExposureTime", exposureTime);
            cameraState.put("ISO", iso);
            cameraState.put("BrightnessValue", ExposureUtils.calculateBrightness(exposureTime, iso, brightness));
            cameraStateJson = cameraState.toString();
        } catch (JSONException e) {
            SdkCore.getInstance().logger.error(e);
        }
        String deviceOrientationJson = getDeviceOrientationJson();
        JSONObject frameInfo = new JSONObject();
        try {
            if (cameraStateJson != null) {
                // The serialized camera state is parsed back into a nested object, giving frame
                // info such as {"cameraState":{...},"deviceOrientation":{...}}.
                frameInfo.put("cameraState", new JSONObject(cameraStateJson));
            }
            if (deviceOrientationJson != null) {
                frameInfo.put("deviceOrientation", new JSONObject(deviceOrientationJson));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.faceProcessor.detectFrame(buffer, frameInfo.toString());
    }

    @Override
    public void onSwapCamera() {
        SdkCore.getInstance().logger.debug("Click on swap button in parent activity");
        this.uiFragment.setSwapVisible(false);
        setLight(false);
        if (--this.currentCameraId < 0) {
            this.currentCameraId = this.cameraCount - 1;
        }
        this.framePaused = true;
        this.cameraFragment.setCameraId(this.currentCameraId);
    }

    @Override
    public void onDetectionFinished() {
        // The screen is locked only when rotation was left free in onCreate.
        if (this.freeOrientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
        SdkCore.getInstance().logger.debug("Face detection completed");
        this.binding.faceOverlay.clearFace();
        this.binding.progressView.stopAnimation();
        this.binding.faceOverlay.setFaceHoldStill(false);
        resetCapture();
        // Detection views hide and the completion view shows.
        this.binding.detectionLayout.setVisibility(View.INVISIBLE);
        this.binding.statusLayout.setVisibility(View.INVISIBLE);
        this.binding.completionView.setVisibility(View.VISIBLE);
        endRecording();
    }

    @Override
    public final void finish() {
        super.finish();
        this.finished = true;
    }

    @Override
    public final void onLightChanged(boolean on) {
        setLight(on);
    }

    @Override
    public final boolean isLightOrFlashOn() {
        return this.lightState || this.cameraFragment.isTorchOn();
    }

    private void startVideoEncoding() {
        SdkCore.getInstance().logger.debug("Start encoding video");
        // Values are captured now, so the callback reports the attempt, transaction and encoder as
        // of the start, even if the fields change later.
        final int attempt = this.attemptCount;
        final String transactionId = getTransactionId();
        final VideoEncoder videoEncoder = this.videoEncoder;
        // The encoder calls back with a frame count and output path; only the path and the
        // captured values are passed on.
        videoEncoder.start((frames, path) -> onVideoEncoded(videoEncoder, attempt, transactionId, frames, path));
    }

    private void updateFaceArea(RectF faceBounds, FaceMessage faceMessage) {
        // animateFaceArea's return value holds messages back while the animation runs.
        // resumeMessages releases them.
        this.messagesPaused = this.binding.faceOverlay.animateFaceArea(faceBounds, faceMessage, new FaceAreaCallback(this));
    }

    /**
     * Static and takes the activity explicitly; clearing the flag lets the next onFaceMessage
     * update the hint text again.
     */
    static void resumeMessages(FaceCaptureBaseActivity activity) {
        activity.messagesPaused = false;
    }


    /**
     * Order matters: resources are released, the listener is notified at most once and then set to
     * null so a second call delivers nothing, the SDK's active and session fields are cleared, and
     * only then the activity finishes.
     */
    protected final void finishWithResult(LivenessResponse response) {
        SdkCore.getInstance().logger.debug("Notify client and finish activity");
        releaseResources();
        SdkCore sdkInstance = SdkCore.getInstance();
        ResultListener resultListener = sdkInstance.resultListener;
        if (resultListener != null) {
            resultListener.onResult(response);
        }
        sdkInstance.resultListener = null;
        sdkInstance.active = false;
        sdkInstance.session = null;
        sdkInstance.clear();
        finish();
    }

    @Override
    public void onBackPressed() {
        SdkCore.getInstance().unregister(this);
        if (this.faceProcessor != null) {
            this.faceProcessor.stopCore();
        }
        this.finishReason = 1;
        endRecording();
    }

    protected void processVideoOutput(VideoEncoder videoEncoder, String path, int attempt, String transactionId, boolean uploadNow) {
        SdkCore.getInstance().logger.debug("Encoding finished, output file: " + path);
        // A null id never matches: HashMap accepts the null key, but the equals test with a null
        // id is false.
        String queued = this.videoQueue.get(transactionId);
        // The video is uploaded now when it must be kept, when the queued value for this name
        // equals the name, or when uploadNow is set. onVideoEncoded always passes false. Otherwise
        // the output path is queued under the name.
        if (shouldKeepVideo() || ((queued != null && queued.equals(transactionId)) || uploadNow)) {
            sendLivenessVideo(videoEncoder, path, transactionId, attempt);
            return;
        }
        SdkCore.getInstance().logger.debug("Put video to queue");
        this.videoQueue.put(transactionId, path);
    }


    @Override
    protected void onCreate(Bundle bundle) {
        SdkCore.getInstance().logger.debug("onCreate in parent activity");
        super.onCreate(bundle);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing intent or extra leaves configuration null, which means portrait, the first
            // front camera and every optional view visible.
            this.configuration = intent.getParcelableExtra("configuration");
        }
        boolean atLeastApi26 = true;
        // With no orientation list, portrait is forced and lastRotation is not updated.
        if (this.configuration == null || this.configuration.getOrientations() == null || this.configuration.getOrientations().length <= 0) {
            this.orientationMode = 0;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            boolean landscapeAllowed = Arrays.asList(this.configuration.getOrientations()).contains(Orientation.LANDSCAPE);
            boolean portraitAllowed = Arrays.asList(this.configuration.getOrientations()).contains(Orientation.PORTRAIT);
            int displayRotation = getDisplayRotation();
            if (portraitAllowed && !landscapeAllowed) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                this.orientationMode = 0;
            } else if (portraitAllowed || !landscapeAllowed) {
                // Both or no orientations allowed: follow the current display rotation
                this.freeOrientation = true;
                SdkCore.getInstance().logger.debug("orientation " + displayRotation);
                // Modes: 1 for display 270, 2 for display 90, 0 otherwise. The system then
                // rotates the screen freely.
                if (displayRotation == 270) {
                    this.orientationMode = 1;
                } else {
                    // Example: display at 90 gives mode 2, at 180 or 0 gives mode 0.
                    this.orientationMode = displayRotation == 90 ? 2 : 0;
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                // Landscape only: reverse landscape when the display is at 270, else plain
                // landscape, even if the device is held upright.
                if (displayRotation == 270) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    this.orientationMode = 1;
                } else {
                    this.orientationMode = 2;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
            // Only the branches with an orientation list record the starting rotation for the
            // half-turn check in onPreviewFrame.
            this.lastRotation = displayRotation;
        }
        this.binding = LivenessViewBinding.inflate(getLayoutInflater());
        this.videoQueue = new HashMap<>();
        int sdkInt = Build.VERSION.SDK_INT;
        // On API 29 and up, force dark is turned off for the root view so the system does not
        // recolor the screen automatically.
        if (sdkInt >= Build.VERSION_CODES.Q) {
            getWindow().getDecorView().getRootView().setForceDarkAllowed(false);
        }
        setContentView(this.binding.getRoot());
        // The configured camera id is taken as is here and checked against the camera count
        // further down.
        if (intent != null && this.configuration != null) {
            this.currentCameraId = this.configuration.getCameraId();
            if (!this.configuration.isInfoVisible()) {
                this.binding.infoView.setVisibility(View.GONE);
            }
        }
        if (intent != null) {
            // Both extras default to true, so a missing extra lets setup go on; on false,
            // faceProcessor stays null, which the null checks in onBackPressed, onCloseClicked and
            // onDestroy handle.
            if (!intent.getBooleanExtra("PermissionGranted", true)) {
                showError(CameraError.CAMERA_NO_PERMISSION);
                return;
            } else if (!intent.getBooleanExtra("AnyCameraAvailable", true)) {
                showError(CameraError.CAMERA_NOT_AVAILABLE);
                return;
            }
        }
        int frontCameraId = -1;
        this.cameraCount = Camera.getNumberOfCameras();
        // Stops at the first front-facing camera; frontCameraId stays -1 when there is none.
        for (int cameraId = 0; cameraId < this.cameraCount; cameraId++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            // The first front-facing camera is looked up for the fallback below.
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontCameraId = cameraId;
                break;
            }
        }
        // Example: configured id 5 with 2 cameras falls back to the front camera id, or to -1
        // without a front camera.
        if (this.currentCameraId < 0 || this.currentCameraId >= this.cameraCount) {
            this.currentCameraId = frontCameraId;
        }
        this.binding.faceOverlay.setBackgroundOverlayTransparent(false);
        androidx.fragment.app.FragmentManager supportFragmentManager = getSupportFragmentManager();
        // Fragments are looked up by tag first, so after recreation the existing ones are reused
        // and not added twice.
        this.cameraFragment = (CameraFragment) supportFragmentManager.findFragmentByTag("cameraFragmentTag");
        this.uiFragment = (UiFragment) supportFragmentManager.findFragmentByTag("uiTag");
        if (this.cameraFragment == null) {
            this.cameraFragment = new CameraFragment();
            // The chosen id is also stored as a string in DeviceUtils.cameraId.
            DeviceUtils.cameraId = String.valueOf(this.currentCameraId);
            Bundle arguments = new Bundle();
            arguments.putInt("cameraID", this.currentCameraId);
            this.cameraFragment.setArguments(arguments);
            supportFragmentManager.beginTransaction().add(R.id.camera_layout, this.cameraFragment, "cameraFragmentTag").commit();
        }
        if (this.uiFragment == null) {
            // A configured UI class is built through its public no-argument constructor; any
            // failure is logged and DefaultUi is used.
            if (this.configuration != null && this.configuration.getUiFragmentClass() != null) {
                try {
                    this.uiFragment = this.configuration.getUiFragmentClass().getConstructor().newInstance();
                } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
                    SdkCore.getInstance().logger.error(e);
                }
            }
            if (this.uiFragment == null) {
                this.uiFragment = new DefaultUi();
            }
            supportFragmentManager.beginTransaction().add(R.id.ui_container, this.uiFragment, "uiTag").commit();
        }
        utils.ContextHolder.setContext(getApplicationContext());
        this.faceProcessor = new FaceDetectorModule(getDetectionMode(), getDetectionListener());
        this.cameraFragment.setPreviewEnabled(true);
        // The camera fragment is asked for a 1280 by 720 preview.
        this.cameraFragment.setPreviewSize(1280, 720);
        if (sdkInt < Build.VERSION_CODES.O) {
            atLeastApi26 = false;
        }
        // API 26 and up select camera mode 3, older versions mode 4.
        this.cameraFragment.setCameraApiMode(atLeastApi26 ? 3 : 4);
        Reference<SdkListener> activityRef = SdkCore.getInstance().getActivityRef();
        if (activityRef != null) {
            // Reference.get may return null, leaving sdkListener null for the localized string
            // lookups.
            this.sdkListener = activityRef.get();
        }
        this.binding.onboarding.titleLabel.setText(SdkCore.getInstance().getLocalizedString(this, this.sdkListener, R.string.onboarding_title));
        this.binding.onboarding.subtitleLabel.setText(SdkCore.getInstance().getLocalizedString(this, this.sdkListener, R.string.onboarding_subtitle));
        this.binding.onboarding.illuminationLabel.setText(SdkCore.getInstance().getLocalizedString(this, this.sdkListener, R.string.onboarding_illumination));
        this.binding.onboarding.accessoriesLabel.setText(SdkCore.getInstance().getLocalizedString(this, this.sdkListener, R.string.onboarding_accessories));
        this.binding.onboarding.cameraLevelLabel.setText(SdkCore.getInstance().getLocalizedString(this, this.sdkListener, R.string.onboarding_camera_level));
        this.binding.onboarding.fourthHintText.setText(SdkCore.getInstance().getLocalizedString(this, this.sdkListener, R.string.onboarding_hold_still));
        this.binding.progressView.setZOrderOnTop(true);
        String serviceUrl = SdkCore.getInstance().serviceUrl;
        if (intent != null) {
            // When an intent exists, its extra replaces the SDK's URL even if absent; a null
            // result then falls back to the built-in default.
            serviceUrl = intent.getStringExtra("serviceUrl");
        }
        if (serviceUrl == null) {
            serviceUrl = "https://face-service.example";
        }
        FaceSessionBuilder faceSessionBuilder = new FaceSessionBuilder(serviceUrl);
        // Callback and listener are attached only when the SDK holds references to them.
        Reference<RequestCallback> callbackRef = SdkCore.getInstance().requestCallbackRef;
        if (callbackRef != null) {
            faceSessionBuilder.setCallback(callbackRef.get());
        }
        Reference<RequestListener> listenerRef = SdkCore.getInstance().listenerRef;
        if (listenerRef != null) {
            faceSessionBuilder.setListener(listenerRef.get());
        }
        this.videoUploader = faceSessionBuilder.build();
        observeCustomization();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.handler.removeCallbacksAndMessages(null);
        if (this.faceProcessor != null) {
            this.faceProcessor.stopCore();
        }
    }

    @Override
    protected void onPause() {
        SdkCore.getInstance().logger.debug("onPause in base activity");
        super.onPause();
        // Stops the progress animation and restores the brightness saved in onResume.
        this.binding.progressView.stopAnimation();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.screenBrightness = this.screenBrightness;
        getWindow().setAttributes(attributes);
    }

    @Override
    protected void onResume() {
        SdkCore.getInstance().logger.debug("onResume in base activity");
        // An activity that already finished finishes again and skips the rest of resume.
        if (this.finished) {
            finish();
            return;
        }
        super.onResume();
        SdkCore.getInstance().logger.debug("screen brightness");
        // Saves the window brightness; the window default is -1, meaning the system brightness.
        this.screenBrightness = getWindow().getAttributes().screenBrightness;
    }

    private void onVideoEncoded(VideoEncoder videoEncoder, int attempt, String transactionId, int frames, String path) {
        processVideoOutput(videoEncoder, path, attempt, transactionId, false);
    }

    private void onStateChanged(SdkState sdkState) {
        this.binding.faceOverlay.applyState(sdkState);
    }

    private void updateCustomization(JSONObject customization) {
        // A JSON value inflates the top and bottom custom layouts with the click listener; null
        // empties both.
        if (customization != null) {
            com.ralnevio.common.customization.CustomizationInflater.inflate(this.binding.topCustomLayout, this.binding.bottomCustomLayout, customization, this.onClickListener);
            return;
        }
        this.binding.topCustomLayout.removeAllViews();
        this.binding.bottomCustomLayout.removeAllViews();
    }

    protected void sendLivenessVideo(VideoEncoder videoEncoder, String path, String transactionId, int attempt) {
        SdkCore.getInstance().logger.debug("Send liveness video");
        File file = new File(path);
        // A missing file uploads nothing; the boolean passed reports whether a transaction id
        // exists.
        if (file.exists()) {
            this.videoUploader.upload(file, videoEncoder.getState(), transactionId != null, transactionId, getTag(), attempt);
        }
    }

    public final void onFaceMessage(FaceMessage faceMessage, float progress, int currentSector, RectF faceBounds, ProcessingStage processingStage) {
        String hint;
        // While messages are paused, only progress and current sector update at the end.
        if (!this.messagesPaused) {
            String text = "";
            if (faceMessage != null) {
                // Leaving the low-brightness message clears the face drawn for it.
                if (this.lastMessage != faceMessage && this.lastMessage == FaceMessage.eFL_Message_lowBrightness) {
                    this.binding.faceOverlay.clearFace();
                }
                // Moving away from any of the five guidance messages sends PROGRESS, e.g.
                // MoveCloser followed by HoldStill.
                if (this.lastMessage != faceMessage && (this.lastMessage == FaceMessage.eFL_Message_FitFaceIntoOval || this.lastMessage == FaceMessage.eFL_Message_FollowTheArrow || this.lastMessage == FaceMessage.eFL_Message_MoveAway || this.lastMessage == FaceMessage.eFL_Message_MoveCloser || this.lastMessage == FaceMessage.eFL_Message_lowBrightness)) {
                    sendNotification(NotificationStatus.PROGRESS);
                }
                // Defaults give sector 0 without an arrow; only follow-arrow and turn-head change
                // them.
                int sectorIndex = 0;
                boolean arrow = false;
                // Unlisted messages show an empty hint.
                switch (faceMessage) {
                    case eFL_Message_FitFaceIntoOval:
                        hint = SdkCore.getInstance().getLocalizedString(getApplicationContext(), this.sdkListener, R.string.hint_fit_face);
                        break;
                    case eFL_Message_FollowTheArrow:
                        hint = SdkCore.getInstance().getLocalizedString(getApplicationContext(), this.sdkListener, R.string.hint_follow_arrow);
                        // Follow-arrow uses the detector's sector and marks it with the flag.
                        // Turn-head uses targetSector with the flag false.
                        sectorIndex = currentSector;
                        arrow = true;
                        break;
                    case eFL_Message_MoveCloser:
                        if (this.lastMessage != faceMessage) {
                            sendNotification(NotificationStatus.MOVE_CLOSER);
                        }
                        hint = SdkCore.getInstance().getLocalizedString(getApplicationContext(), this.sdkListener, R.string.hint_move_closer);
                        break;
                    case eFL_Message_MoveAway:
                        if (this.lastMessage != faceMessage) {
                            sendNotification(NotificationStatus.MOVE_AWAY);
                        }
                        hint = SdkCore.getInstance().getLocalizedString(getApplicationContext(), this.sdkListener, R.string.hint_move_away);
                        break;
                    case eFL_Message_Processing:
                        hint = SdkCore.getInstance().getLocalizedString(getApplicationContext(), this.sdkListener, R.string.hint_processing);
                        break;
                    case eFL_Message_HoldStill:
                        hint = SdkCore.getInstance().getLocalizedString(getApplicationContext(), this.sdkListener, R.string.hint_hold_still);
                        break;
                    case eFL_Message_TurnHead:
                        if (this.lastMessage != faceMessage) {
                            sendNotification(NotificationStatus.TURN_HEAD);
                        }
                        hint = SdkCore.getInstance().getLocalizedString(getApplicationContext(), this.sdkListener, R.string.hint_turn_head);
                        sectorIndex = this.targetSector;
                        break;
                    case eFL_Message_lowBrightness:
                        hint = SdkCore.getInstance().getLocalizedString(getApplicationContext(), this.sdkListener, R.string.hint_low_brightness);
                        break;
                    default:
                        hint = "";
                        break;
                }
                // The first switch picks the hint text; this one draws the overlay for the same
                // message.
                switch (faceMessage) {
                    case eFL_Message_FitFaceIntoOval:
                        if (this.lastMessage != faceMessage) {
                            sendNotification(NotificationStatus.FIT_FACE);
                        }
                        // The face area is animated only with bounds present and in the normal
                        // stage.
                        if (faceBounds != null && processingStage == ProcessingStage.eFL_ProcessingStage_Normal) {
                            updateFaceArea(faceBounds, faceMessage);
                            break;
                        }
                        break;
                    case eFL_Message_FollowTheArrow:
                        this.binding.faceOverlay.showMoveHint();
                        this.binding.progressView.showSector(sectorIndex, arrow);
                        break;
                    case eFL_Message_MoveCloser:
                    case eFL_Message_MoveAway:
                        // Unlike fit-face, these messages animate the face area in the normal
                        // stage without checking the bounds for null.
                        if (processingStage == ProcessingStage.eFL_ProcessingStage_Normal) {
                            updateFaceArea(faceBounds, faceMessage);
                            break;
                        }
                        break;
                    case eFL_Message_TurnHead:
                        this.binding.faceOverlay.showMoveHint();
                        this.binding.progressView.showSector(sectorIndex, arrow);
                        break;
                    case eFL_Message_lowBrightness:
                        if (this.lastMessage != faceMessage) {
                            sendNotification(NotificationStatus.LOW_BRIGHTNESS);
                        }
                        this.binding.faceOverlay.showLowBrightness();
                        break;
                    default:
                        // Reached by hold-still, processing and unlisted messages; all but
                        // hold-still show the fit-face state, and each hides the message and
                        // sectors.
                        if (faceMessage == FaceMessage.eFL_Message_HoldStill) {
                            this.binding.faceOverlay.showHoldStill();
                        } else {
                            this.binding.faceOverlay.showFitFace();
                        }
                        this.binding.faceOverlay.hideMessage();
                        this.binding.progressView.hideSectors();
                        break;
                }
                // A null message leaves the text empty and sets lastMessage to null.
                text = hint;
            }
            this.lastMessage = faceMessage;
            this.uiFragment.setMessage(text);
        }
        // Progress and current sector update for every call, paused or not.
        this.binding.faceOverlay.setProgress(progress);
        this.binding.faceOverlay.setCurrSector(currentSector);
    }


    @Override
    public void onCameraReady(boolean opened) {
        if (!opened) {
            // A camera that fails to open ends the screen with a CAMERA_NO_PERMISSION error result
            // before stopping the detector core.
            finishWithResult(new LivenessResponseBuilder().setException(new LivenessException(LivenessErrorCode.CAMERA_NO_PERMISSION)).build());
            SdkCore.getInstance().logger.warn("Cannot successfully open camera");
            this.faceProcessor.stopCore();
            this.uiFragment.setMessage(SdkCore.getInstance().getLocalizedString(this, this.sdkListener, R.string.camera_error));
            return;
        }
        // A back camera without flash removes the overlay (GONE). Otherwise its visibility follows the
        // configuration, and the front camera also shows the swap button; there a screen that hides
        // the camera keeps the overlay hidden.
        if (this.cameraFragment.getCameraFacing() != Camera.CameraInfo.CAMERA_FACING_BACK || this.cameraFragment.isFlashSupported()) {
            if (this.cameraFragment.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                this.uiFragment.setSwapVisible(true);
                if (shouldHideCamera()) {
                    this.uiFragment.setOverlayVisibility(View.INVISIBLE);
                }
            }
            if (this.cameraFragment.getCameraFacing() != Camera.CameraInfo.CAMERA_FACING_FRONT || !shouldHideCamera()) {
                this.uiFragment.setOverlayVisibility(this.configuration == null || this.configuration.isOverlayVisible() ? View.VISIBLE : View.INVISIBLE);
            }
        } else {
            this.uiFragment.setOverlayVisibility(View.GONE);
        }
        // Without a configuration the bottom and top bars are visible.
        this.uiFragment.setBottomVisibility(this.configuration == null || this.configuration.isBottomVisible() ? View.VISIBLE : View.INVISIBLE);
        this.uiFragment.setTopBarVisibility(this.configuration == null || this.configuration.isTopBarVisible() ? View.VISIBLE : View.INVISIBLE);
        // Registered here and removed in releaseResources.
        SdkCore.getInstance().getCustomization().getUiConfiguration().observe(this, this.stateObserver);
    }

    @Override
    public void onCloseClicked() {
        SdkCore.getInstance().logger.debug("Called click on close button in parent activity");
        this.finishReason = 1;
        if (this.faceProcessor != null) {
            this.faceProcessor.stopCore();
        }
        endRecording();
    }

    private void setLight(boolean on) {
        // A rear camera with flash uses the flash; the front camera or a camera without flash uses
        // the screen light, recoloring the overlay and setting the background to the overlay
        // color.
        if (this.cameraFragment.isFlashSupported() && this.cameraFragment.getCameraFacing() != Camera.CameraInfo.CAMERA_FACING_FRONT) {
            this.cameraFragment.setFlashEnabled(on);
            return;
        }
        this.lightState = on;
        this.uiFragment.setScreenBrightness(this.screenBrightness);
        this.binding.faceOverlay.setLightState(on);
        this.binding.backgroundView.setBackgroundColor(this.binding.faceOverlay.getOverlayColor());
    }

}
