/*
 * Runs the liveness check screen end to end under Robolectric, with a trial licence, a shadow
 * front camera and a FaceWebService. The service is opened for each test, and its URL is passed in
 * the "serviceUrl" extra. Tests build the activity and feed it NV21 frames with a centred box
 * through the preview callback. They idle the main looper while the engine and service answer on
 * other threads. They then read the screen texts, the notification statuses sent to SdkCore's
 * callback, the responses given to the result listener and what the service received. The cases
 * cover a passing check, cancelling, a refused verdict with retry, timeouts, restore and camera
 * failures, and the recording setting.
 */
package com.ralnevio.facesdk;

import static enums.LivenessErrorCode.*;
import static enums.LivenessStatus.PASSED;
import static enums.NotificationStatus.*;
import static enums.ProcessStep.*;
import static enums.RecordingProcess.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import api.service.CoreCommand;
import api.service.CoreEngine;
import configuration.LivenessConfiguration;
import core.CameraFragment;
import enums.LivenessErrorCode;
import enums.NotificationStatus;
import enums.Orientation;
import enums.RecordingProcess;
import response.LivenessResponse;
import service.FaceWebService;

@RunWith(RobolectricTestRunner.class)
public class LivenessCaptureActivityTest {
    /**
     * build clears this list, so results.get(0) is always the first response from the most
     * recently built screen.
     */
    private final List<LivenessResponse> results = new ArrayList<>();
    /**
     * Collected across a whole test and never cleared, so later screens in the same test add to
     * it.
     */
    private final List<NotificationStatus> steps = new ArrayList<>();
    /**
     * Opened fresh for each test and closed in tearDown; its request count is cumulative within
     * one test.
     */
    private FaceWebService service;

    @Before
    public void setUp() throws Exception {
        CoreEngine.setLicensedForTrial(true);
        // Granting INTERNET lets the screen reach the service.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        service = new FaceWebService();
        // SdkCore is a singleton, so tearDown sets this callback back to null.
        SdkCore.getInstance().notificationCallback = notification -> steps.add(notification.getStatus());
    }

    @After
    public void tearDown() {
        CoreEngine.setLicensedForTrial(false);
        ShadowCamera.clearCameraInfo();
        SdkCore.getInstance().notificationCallback = null;
        service.close();
    }

    private ActivityController<LivenessCaptureActivity> build(LivenessConfiguration configuration, Intent intent) {
        results.clear();
        SdkCore.getInstance().resultListener = results::add;
        return Robolectric.buildActivity(LivenessCaptureActivity.class, intent.putExtra("configuration", configuration).putExtra("serviceUrl", service.url()));
    }

    private LivenessCaptureActivity start(LivenessConfiguration configuration) {
        LivenessCaptureActivity activity = build(configuration, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper until the condition holds; the engine and service answer on other threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Feeds NV21 frames of a face-sized box, at least one, until the condition holds. */
    private void feed(LivenessCaptureActivity activity, int background, int face, BooleanSupplier until) throws InterruptedException {
        CameraFragment camera = (CameraFragment) activity.getSupportFragmentManager().findFragmentByTag("cameraFragmentTag");
        int width = camera.getPreviewWidth(), height = camera.getPreviewHeight();
        // Luma plane plus half as many chroma bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            // The chroma rows fall outside the box.
            boolean inFace = Math.abs(i % width - width / 2) < width / 6 && Math.abs(i / width - height / 2) < height / 4;
            // Every chroma byte therefore takes the background value. For example, with a 640 by
            // 480 preview, byte 400000 lies in row 625, past the box's rows 121 to 359.
            frame[i] = (byte) (inFace ? face : background);
        }
        // The first frame is always sent; after that, at most 30 frames are sent, and sending
        // stops once the condition holds.
        for (int i = 0; i == 0 || i < 30 && !until.getAsBoolean(); i++) {
            shadowOf(camera.getCamera()).invokePreviewCallback(frame);
            // A frame is done once the processor is idle again or the screen has paused frame
            // delivery.
            waitFor(() -> !activity.faceProcessor.isPaused() || activity.framePaused);
            // 600 ms of looper time between frames lets delayed work on the main thread run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        waitFor(until);
    }

    private static String text(LivenessCaptureActivity activity, int id) {
        // The hint lives in the camera UI fragment, and every other text lives in the fragment
        // inside the status container.
        View screen = (id == R.id.message ? activity.uiFragment : activity.getSupportFragmentManager().findFragmentById(R.id.status_container)).requireView();
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void checkPassesAndCallerGetsVerdictAfterSuccessScreen() throws Exception {
        LivenessCaptureActivity activity = start(new LivenessConfiguration().setTag("host-tag"));
        assertEquals(View.VISIBLE, activity.binding.onboarding.getRoot().getVisibility());
        activity.binding.onboarding.startButton.performClick();
        // The start button opens a transaction; this service's first one is expected to be tx1.
        waitFor(() -> "tx1".equals(activity.getTransactionId()));
        assertEquals("Look into the camera", text(activity, R.id.message));
        FaceCaptureActivityTest.assertOvalsAndHintPlaced(activity);
        List<Integer> sectors = new ArrayList<>();
        SdkCore.getInstance().notificationCallback = step -> {
            steps.add(step.getStatus());
            // Each notification also records the target sector the activity held at that moment.
            sectors.add(activity.targetSector);
        };

        // The thread count before any frame, so that growth can be measured.
        int threads = Thread.activeCount();
        feed(activity, 60, 220, () -> steps.contains(SUCCESS));
        // The frames share the detector's workers.
        assertTrue(Thread.activeCount() < threads + 6);
        assertEquals("Check passed", text(activity, R.id.title_label));
        // The verdict is held back while the success screen shows.
        assertTrue(results.isEmpty());
        // One second of looper time releases the verdict to the listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LivenessResponse response = results.get(0);
        // Status, session id, the configured tag and the image count, checked together as a single
        // string.
        assertEquals(PASSED + " tx1 host-tag 1", response.getStatus() + " " + response.getSessionId() + " " + response.getTag() + " " + response.getImages().length);
        assertTrue(activity.isFinishing());
        // The full status sequence of a passing check, from START to SUCCESS.
        assertEquals(Arrays.asList(START, PREPARING, NEW_SESSION, FIT_FACE, PROGRESS, NEXT_STAGE, SECTOR_CHANGED, PROCESSING, SUCCESS), steps);
        // The second target sector is across the circle from the first.
        assertEquals((sectors.get(2) + 4) % 8, (int) sectors.get(3));
        // The recording follows the verdict to the service.
        waitFor(() -> service.upload("tx1") != null);
    }

    @Test
    public void closeOrCancelGivesCancelled() throws Exception {
        // Started without a configuration, the check runs with the default one.
        LivenessCaptureActivity onboarding = start(null);
        onboarding.binding.onboarding.closeButton.performClick();
        // The result arrives on the main looper, so the test waits for it.
        waitFor(() -> !results.isEmpty());
        assertEquals(CANCELLED, results.get(0).getError().getErrorCode());
        assertTrue(onboarding.isFinishing());

        // A back camera 0 and a front camera 1: on the front camera this screen hides the light.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        // Only the onboarding step is configured here, and this screen opens with the close button
        // in the camera UI.
        LivenessCaptureActivity capturing = start(new LivenessConfiguration().setProcessSteps(ONBOARDING_STEP));
        assertEquals(View.INVISIBLE, capturing.uiFragment.requireView().findViewById(R.id.light_button).getVisibility());
        // The test closes only after a transaction exists, so there is a session to abort.
        waitFor(() -> capturing.getTransactionId() != null);
        capturing.uiFragment.requireView().findViewById(R.id.close_button).performClick();
        waitFor(() -> !results.isEmpty());
        assertEquals(CANCELLED, results.get(0).getError().getErrorCode());
        assertTrue(capturing.isFinishing());
        // The aborted session's package still goes to the service.
        waitFor(() -> service.requests() == 2);

        // Closed while the detector waits out the pause after a stage change: the abort runs at once.
        LivenessCaptureActivity nearStage = start(new LivenessConfiguration().setProcessSteps(ONBOARDING_STEP).setRecordingProcess(NOT_UPLOAD));
        // Frames are fed until the engine reports a stage change, then the screen is closed during
        // the pause that follows.
        feed(nearStage, 60, 220, () -> steps.contains(NEXT_STAGE));
        nearStage.uiFragment.requireView().findViewById(R.id.close_button).performClick();
        // The count of 4 includes the two earlier requests in this test.
        waitFor(() -> service.requests() == 4);
    }

    @Test
    public void refusedVerdictShowsFailureAndRetryStartsNewTransaction() throws Exception {
        RuntimeEnvironment.setQualifiers("land");
        LivenessConfiguration landscape = new LivenessConfiguration().setProcessSteps(ONBOARDING_STEP, SUCCESS_STEP);
        // The orientation is set on its own line, not in the chain above.
        landscape.setOrientations(Orientation.LANDSCAPE);
        LivenessCaptureActivity activity = start(landscape);
        // All bytes of these frames lie within 64 levels: the service refuses them as LOW_QUALITY.
        feed(activity, 80, 130, () -> steps.contains(FAILED));
        // A refused verdict shows a failure screen and hands the caller nothing yet.
        assertTrue(results.isEmpty());
        assertEquals("Hold the phone steady with your face well lit", text(activity, R.id.title_label));

        // Retry must open a new transaction, tx2, and restore the overlay layout.
        activity.findViewById(R.id.retry_button).performClick();
        waitFor(() -> "tx2".equals(activity.getTransactionId()));
        FaceCaptureActivityTest.assertOvalsAndHintPlaced(activity);
        feed(activity, 60, 220, () -> !results.isEmpty());
        assertEquals(PASSED, results.get(0).getStatus());
        assertEquals("tx2", results.get(0).getSessionId());
        // The passing retry's recording reaches the service under tx2.
        waitFor(() -> service.upload("tx2") != null);
    }

    @Test
    public void timeoutRefusedTransactionAndCameraErrorsEndTheCheck() throws Exception {
        List<LivenessErrorCode> errors = new ArrayList<>();
        // No recording: none goes to the service after the test.
        LivenessConfiguration noVideo = new LivenessConfiguration().setRecordingProcess(NOT_UPLOAD).setProcessSteps(ONBOARDING_STEP);
        // One attempt only.
        LivenessCaptureActivity timedOut = start(noVideo.setAttemptsCount(1));
        // Uniform frames with no bright box, fed until the engine asks the user to fit the face.
        feed(timedOut, 60, 60, () -> steps.contains(FIT_FACE));
        // The engine's own time limit (30 s) runs on the Android clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        feed(timedOut, 60, 60, () -> !results.isEmpty());
        errors.add(results.get(0).getError().getErrorCode());

        // A screen restored with a transaction that the service does not know.
        Bundle saved = new Bundle();
        // Saved state naming transaction tx9, which this service does not know.
        saved.putString("liveness_Start_Model", "{\"transactionId\":\"tx9\",\"tag\":\"old\"}");
        LivenessCaptureActivity restored = build(noVideo, new Intent()).setup(saved).get();
        feed(restored, 60, 220, () -> !results.isEmpty());
        errors.add(results.get(0).getError().getErrorCode());
        // The response also carries code 4.
        assertEquals(Integer.valueOf(4), results.get(0).getCode());

        // The host's camera checks in the Intent, then a camera that does not open.
        build(new LivenessConfiguration(), new Intent().putExtra("PermissionGranted", false)).create();
        errors.add(results.get(0).getError().getErrorCode());
        build(new LivenessConfiguration(), new Intent().putExtra("AnyCameraAvailable", false)).create();
        errors.add(results.get(0).getError().getErrorCode());
        // With no cameras left, the next start cannot open one.
        ShadowCamera.clearCameraInfo();
        start(new LivenessConfiguration());
        errors.add(results.get(0).getError().getErrorCode());
        // The five failures in the order in which they were triggered.
        assertEquals(Arrays.asList(PROCESSING_TIMEOUT, API_CALL_FAILED, CAMERA_NO_PERMISSION, CAMERA_NOT_AVAILABLE, CAMERA_NO_PERMISSION), errors);
    }

    @Test
    public void videoGoesToServiceAsRecordingProcessSays() throws Exception {
        // Each recording setting runs a full passing check in turn; build clears the results each
        // time.
        for (RecordingProcess recording : RecordingProcess.values()) {
            feed(start(new LivenessConfiguration().setRecordingProcess(recording).setProcessSteps(ONBOARDING_STEP, SUCCESS_STEP)),
                    60, 220, () -> !results.isEmpty());
            String transactionId = results.get(0).getSessionId();
            assertEquals(PASSED, results.get(0).getStatus());
            if (recording == ASYNCHRONOUS_UPLOAD) {
                waitFor(() -> service.upload(transactionId) != null);
                // With no tag configured, the upload carries the tag "default".
                assertEquals("default", service.uploadTag(transactionId));
            }
            // What the engine stand-in put in the session's package.
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(CoreEngine.getInstance().process(null, CoreCommand.FinalizePackage, null, null).image));
            boolean videoInPackage = false;
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // The video is looked for by its entry name, "processingVideo".
                videoInPackage |= entry.getName().equals("processingVideo");
            }
            // Only asynchronous upload sends the video to the service separately.
            assertEquals(recording == ASYNCHRONOUS_UPLOAD, service.upload(transactionId) != null);
            // Only synchronous upload puts the video inside the package; with NOT_UPLOAD it goes
            // to neither.
            assertEquals(recording == SYNCHRONOUS_UPLOAD, videoInPackage);
        }
    }
}
