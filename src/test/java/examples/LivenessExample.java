package examples;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.ralnevio.facesdk.LivenessCaptureActivity;
import com.ralnevio.facesdk.R;
import com.ralnevio.facesdk.SdkCore;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import api.service.CoreEngine;
import configuration.LivenessConfiguration;
import core.CameraFragment;
import enums.RecordingProcess;
import service.FaceWebService;

/**
 * The liveness check screen as a host runs it on Robolectric: start it with its Intent, press start,
 * feed the camera, print what the caller receives. Run: mvn -q test -Dtest=LivenessExample
 */
@RunWith(RobolectricTestRunner.class)
public class LivenessExample {
    @Test
    public void run() throws Exception {
        // Stand-ins: a front camera (Robolectric's shadow), the core engine (licensed for this try), the face service.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        CoreEngine.setLicensedForTrial(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        try (FaceWebService service = new FaceWebService()) {
            // The host: listeners on SdkCore, the Intent (a configuration, the service's URL), the start button.
            SdkCore.getInstance().notificationCallback = step -> System.out.println("Step: " + step.getStatus());
            SdkCore.getInstance().resultListener = response -> System.out.println("Caller received: " + response.getStatus()
                    + ", transaction " + response.getSessionId() + ", " + (response.getError() == null ? "no error" : response.getError().getErrorCode()));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivenessCaptureActivity.class)
                    .putExtra("configuration", new LivenessConfiguration().setRecordingProcess(RecordingProcess.SYNCHRONOUS_UPLOAD))
                    .putExtra("serviceUrl", service.url());
            LivenessCaptureActivity activity = Robolectric.buildActivity(LivenessCaptureActivity.class, intent).setup().get();
            activity.findViewById(R.id.start_button).performClick();

            // The camera: NV21 frames of a bright face in a grey scene, the user holding still.
            CameraFragment cameraFragment = (CameraFragment) activity.getSupportFragmentManager().findFragmentByTag("cameraFragmentTag");
            int width = cameraFragment.getPreviewWidth(), height = cameraFragment.getPreviewHeight();
            byte[] frame = new byte[width * height * 3 / 2];
            for (int i = 0; i < frame.length; i++) {
                boolean face = Math.abs(i % width - width / 2) < width / 6 && Math.abs(i / width - height / 2) < height / 4;
                frame[i] = (byte) (i >= width * height ? 128 : face ? 220 : 60);
            }
            for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
                shadowOf(cameraFragment.getCamera()).invokePreviewCallback(frame);
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            }
        }
        CoreEngine.setLicensedForTrial(false);
    }
}
