/*
 * Drives the face capture screen under Robolectric with a trial licence and a shadow front camera
 * mounted at 270 degrees. Frames go in through the camera's preview callback, and the main looper
 * is idled while the engine answers on worker threads. The tests then read the hint text, the
 * overlay geometry, the responses given to SdkCore's result listener and the "Face capture step: "
 * log lines. Each start helper installs a listener that appends to the results list, so a test
 * that needs a different listener must set it after starting. The oval and hint placement check is
 * static so that the liveness screen tests can reuse it.
 */
package com.ralnevio.facesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

import api.service.CoreEngine;
import api.service.FaceMessage;
import api.service.ProcessingScreenFragment;
import api.service.ProcessingStage;
import com.ralnevio.facesdk.view.FaceAreaView;

import core.CameraFragment;
import enums.Orientation;
import enums.LivenessErrorCode;
import model.FaceConfiguration;
import response.LivenessResponse;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceCaptureActivityTest {
    private final List<LivenessResponse> results = new ArrayList<>();
    /**
     * Set from inside the listener: whether the processing fragment fills the status container at
     * the moment the result arrives.
     */
    private boolean processingShown;

    @Before
    public void setUp() {
        // The licence flag is static state, so tearDown resets it to keep it from leaking into
        // other test classes.
        CoreEngine.setLicensedForTrial(true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // Camera id 0 becomes the only camera. Tests that clear the camera info afterwards see no
        // camera at all.
        ShadowCamera.addCameraInfo(0, front);
    }

    @After
    public void tearDown() {
        CoreEngine.setLicensedForTrial(false);
        ShadowCamera.clearCameraInfo();
    }

    private FaceCaptureActivity start(Intent intent, FaceConfiguration configuration) {
        // The listener is set before the activity is built, so a result delivered while it is
        // being created still lands in the list.
        SdkCore.getInstance().resultListener = results::add;
        FaceCaptureActivity activity = Robolectric.buildActivity(FaceCaptureActivity.class,
                intent.putExtra("configuration", configuration)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * An activity that finishes in onCreate goes no further.
     */
    private FaceCaptureActivity create(Intent intent) {
        SdkCore.getInstance().resultListener = results::add;
        FaceCaptureActivity activity = Robolectric.buildActivity(FaceCaptureActivity.class,
                intent.putExtra("configuration", new FaceConfiguration())).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private FaceCaptureActivity start(FaceConfiguration configuration) {
        return start(new Intent(RuntimeEnvironment.getApplication(), FaceCaptureActivity.class), configuration);
    }

    private FaceCaptureActivity start() {
        return start(new FaceConfiguration());
    }

    /**
     * Both ovals are centred in the overlay and lie inside it; the hint stands under the normal
     * oval, on the screen.
     */
    static void assertOvalsAndHintPlaced(FaceCaptureBaseActivity activity) {
        FaceAreaView overlay = activity.binding.faceOverlay;
        // The overlay's own coordinate space, with its origin at the overlay's top-left corner.
        RectF screen = new RectF(0, 0, overlay.getWidth(), overlay.getHeight());
        for (ProcessingStage stage : new ProcessingStage[]{ProcessingStage.eFL_ProcessingStage_Near, ProcessingStage.eFL_ProcessingStage_Normal}) {
            overlay.setStage(stage);
            RectF oval = overlay.getOvalRectF();
            // A 3 px tolerance absorbs rounding in the oval's layout.
            assertEquals(screen.centerX(), oval.centerX(), 3);
            assertEquals(screen.centerY(), oval.centerY(), 3);
            assertTrue(oval.width() > 0 && screen.contains(oval));
        }
        View hint = activity.uiFragment.requireView().findViewById(R.id.message);
        // The loop leaves the overlay in the Normal stage, so this compares the hint's top edge
        // with the normal oval's bottom.
        assertEquals(overlay.getOvalRectF().bottom, hint.getY(), 1);
        assertTrue(hint.getY() + hint.getHeight() <= screen.bottom);
    }

    /**
     * Runs the main looper until the condition holds; the engine answers on worker threads.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 5 ms sleep plus an idle, about five seconds, before the assertion
        // below fails.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // What a worker posted before the condition held runs too.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private static CameraFragment camera(FaceCaptureActivity activity) {
        return (CameraFragment) activity.getSupportFragmentManager().findFragmentByTag("cameraFragmentTag");
    }

    private static String hint(FaceCaptureActivity activity) {
        return ((TextView) activity.uiFragment.requireView().findViewById(R.id.message)).getText().toString();
    }

    private static List<String> steps() {
        // substring(19) cuts off the 19 characters of "Face capture step: ", leaving only the step
        // name.
        return ShadowLog.getLogsForTag("FaceSDK").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith("Face capture step: ")).map(msg -> msg.substring(19)).collect(Collectors.toList());
    }

    @Test
    public void capturesFaceFromCameraFramesAndHandsImageToCaller() throws InterruptedException {
        FaceCaptureActivity activity = start();
        // Replaced after start, so the fragment check runs at the moment the result is delivered.
        SdkCore.getInstance().resultListener = response -> {
            processingShown = activity.getSupportFragmentManager().findFragmentById(R.id.status_container) instanceof ProcessingScreenFragment;
            results.add(response);
        };
        Camera camera = camera(activity).getCamera();
        int width = camera(activity).getPreviewWidth();
        int height = camera(activity).getPreviewHeight();
        // NV21: a grey frame with a bright face-sized box in the middle, chroma neutral.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 makes the chroma neutral; the loop below overwrites only the luma plane.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The box spans the middle third of the width and the middle half of the height.
                boolean face = Math.abs(x - width / 2) < width / 6 && Math.abs(y - height / 2) < height / 4;
                frame[y * width + x] = (byte) (face ? 220 : 60);
            }
        }

        shadowOf(camera).invokePreviewCallback(frame);
        // Waits until the processor can take another frame, which means the engine has answered
        // this one.
        waitFor(() -> !activity.faceProcessor.isPaused());
        assertEquals("Fit your face into the oval", hint(activity));
        assertOvalsAndHintPlaced(activity);
        // The face box moves to the face; messages wait until it has.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        shadowOf(camera).invokePreviewCallback(frame);
        waitFor(() -> !activity.faceProcessor.isPaused());
        assertEquals("Hold still", hint(activity));
        for (int i = 0; i < 2; i++) {
            shadowOf(camera).invokePreviewCallback(frame);
            // Either of the last frames may end the capture, so a finished activity also ends the
            // wait.
            waitFor(() -> !activity.faceProcessor.isPaused() || activity.finished);
        }
        waitFor(() -> !results.isEmpty());

        assertTrue(processingShown);
        assertNull(results.get(0).getError());
        Bitmap image = results.get(0).getImages()[0];
        assertEquals(width, image.getWidth());
        // The red channel at the centre, inside the box, must exceed the red channel at the grey
        // corner by more than 100.
        assertTrue(Color.red(image.getPixel(width / 2, height / 2)) > Color.red(image.getPixel(2, 2)) + 100);
        assertTrue(activity.isFinishing());
        // Only these three steps are logged for this whole capture.
        assertEquals(Arrays.asList("NEW_SESSION", "FIT_FACE", "PROGRESS"), steps());
    }

    @Test
    public void closeButtonGivesCancelled() {
        // Started without a configuration, the screen runs with the defaults.
        FaceCaptureActivity activity = start(new Intent(), null);
        // The close button must give CANCELLED, release the camera (getCamera returns null) and
        // finish the screen.
        activity.uiFragment.requireView().findViewById(R.id.close_button).performClick();
        assertEquals(LivenessErrorCode.CANCELLED, results.get(0).getError().getErrorCode());
        assertNull(camera(activity).getCamera());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraErrorsReachCaller() {
        // A false PermissionGranted extra makes the screen finish during onCreate.
        assertTrue(create(new Intent().putExtra("PermissionGranted", false)).isFinishing());
        // The second error comes from a false AnyCameraAvailable extra.
        create(new Intent().putExtra("AnyCameraAvailable", false));
        // A configured camera that the device lacks falls back to the front camera.
        FaceCaptureActivity fallback = start(new FaceConfiguration().setCameraId(7));
        // Camera id 7 does not exist, so camera 0, the front camera, is the one in use.
        assertEquals(0, camera(fallback).getActiveCameraId());
        assertFalse(fallback.framePaused);
        // With no cameras left, the next start fails to open any camera.
        ShadowCamera.clearCameraInfo();
        FaceCaptureActivity noCamera = start();
        // The three failures reach the listener in the order in which the screens were started.
        assertEquals(Arrays.asList(LivenessErrorCode.CAMERA_NO_PERMISSION, LivenessErrorCode.CAMERA_NOT_AVAILABLE, LivenessErrorCode.CAMERA_NO_PERMISSION),
                results.stream().map(r -> r.getError().getErrorCode()).collect(Collectors.toList()));
        assertEquals("The camera cannot be opened", hint(noCamera));
        assertTrue(noCamera.isFinishing());
    }

    @Test
    public void faceMessagesPickHintAndSendEachEventOnChange() {
        // The landscape qualifier must be set before the activity is built, so that it lays out in
        // landscape.
        RuntimeEnvironment.setQualifiers("land");
        FaceCaptureActivity activity = start(new FaceConfiguration().setOrientations(Orientation.LANDSCAPE));
        assertOvalsAndHintPlaced(activity);
        ProcessingStage normal = ProcessingStage.eFL_ProcessingStage_Normal;
        activity.onFaceMessage(FaceMessage.eFL_Message_MoveCloser, 0, 0, null, normal);
        // A repeated message updates nothing: the step list holds a single MOVE_CLOSER.
        activity.onFaceMessage(FaceMessage.eFL_Message_MoveCloser, 0, 0, null, normal);
        assertEquals("Move closer", hint(activity));
        activity.onFaceMessage(FaceMessage.eFL_Message_HoldStill, 0, 0, null, normal);
        assertEquals("Hold still", hint(activity));
        activity.onFaceMessage(FaceMessage.eFL_Message_lowBrightness, 0, 0, null, normal);
        activity.onFaceMessage(FaceMessage.eFL_Message_TurnHead, 0, 3, null, normal);
        assertEquals("Turn your head a little", hint(activity));
        activity.onFaceMessage(FaceMessage.eFL_Message_None, 0, 0, null, normal);
        // eFL_Message_None clears the hint.
        assertEquals("", hint(activity));
        // Fitting the face with its box moves the box; until it has moved, messages wait.
        activity.onFaceMessage(FaceMessage.eFL_Message_FitFaceIntoOval, 0, 0, new RectF(10, 10, 50, 60), normal);
        activity.onFaceMessage(FaceMessage.eFL_Message_MoveAway, 0, 0, null, normal);
        // MoveAway is held back while the box moves, so the fit hint remains.
        assertEquals("Fit your face into the oval", hint(activity));
        // Half a second of looper time lets the box's move finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.onFaceMessage(FaceMessage.eFL_Message_MoveAway, 0, 0, null, normal);
        assertEquals("Move away", hint(activity));
        // A null message clears the hint in the same way as None.
        activity.onFaceMessage(null, 0, 0, null, normal);
        assertEquals("", hint(activity));

        // The two MoveCloser calls give one MOVE_CLOSER, None and null add no step, and the
        // held-back MoveAway adds nothing, so MOVE_AWAY appears once.
        assertEquals(Arrays.asList("NEW_SESSION", "MOVE_CLOSER", "PROGRESS", "LOW_BRIGHTNESS", "PROGRESS", "TURN_HEAD",
                "FIT_FACE", "PROGRESS", "MOVE_AWAY"), steps());
    }
}
