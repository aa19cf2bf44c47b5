package examples;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import com.ralnevio.facesdk.FaceCaptureActivity;
import com.ralnevio.facesdk.R;
import com.ralnevio.facesdk.SdkCore;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import api.service.CoreEngine;
import core.CameraFragment;
import model.FaceConfiguration;

/**
 * The face capture screen as a host runs it, on Robolectric: start the activity with its Intent,
 * feed the camera, print what the caller receives. Run: mvn -q test -Dtest=FaceCaptureExample
 */
@RunWith(RobolectricTestRunner.class)
public class FaceCaptureExample {
    private boolean done;

    @Test
    public void run() throws InterruptedException {
        // Stand-ins: a front camera (Robolectric's camera shadow) and the core engine, licensed for this try.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        CoreEngine.setLicensedForTrial(true);

        // The host: a result listener on SdkCore, then the Intent with a configuration.
        SdkCore.getInstance().resultListener = response -> {
            done = true;
            if (response.getError() != null) {
                System.out.println("Caller received: error " + response.getError().getErrorCode());
            } else {
                Bitmap face = response.getImages()[0];
                System.out.println("Caller received: face image " + face.getWidth() + "x" + face.getHeight());
            }
        };
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceCaptureActivity.class)
                .putExtra("configuration", new FaceConfiguration());
        FaceCaptureActivity activity = Robolectric.buildActivity(FaceCaptureActivity.class, intent).setup().get();

        // The camera: NV21 frames of a grey scene with a bright face in the middle, the user holding still.
        CameraFragment cameraFragment = (CameraFragment) activity.getSupportFragmentManager().findFragmentByTag("cameraFragmentTag");
        Camera camera = cameraFragment.getCamera();
        int width = cameraFragment.getPreviewWidth();
        int height = cameraFragment.getPreviewHeight();
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean face = Math.abs(x - width / 2) < width / 6 && Math.abs(y - height / 2) < height / 4;
                frame[y * width + x] = (byte) (face ? 220 : 60);
            }
        }
        String hint = "";
        for (int i = 0; i < 100 && !done; i++) {
            shadowOf(camera).invokePreviewCallback(frame);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            String shown = ((TextView) activity.findViewById(R.id.message)).getText().toString();
            if (!shown.equals(hint)) {
                System.out.println("Screen shows: " + shown);
                hint = shown;
            }
        }
        CoreEngine.setLicensedForTrial(false);
    }
}
