package core;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralnevio.facesdk.SdkCore;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Shows one camera of the device and hands its preview frames (NV21) to the activity, which is a
 * {@link FaceCallback}. The camera opens on resume and closes on pause; the argument "cameraID"
 * names it.
 */
public final class CameraFragment extends Fragment implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private Camera camera;
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    private int activeCameraId = -1;
    private int requestedWidth = 1280;
    private int requestedHeight = 720;
    private int previewWidth;
    private int previewHeight;
    private boolean previewEnabled = true;
    private boolean torchOn;
    private SurfaceView surfaceView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        surfaceView = new SurfaceView(inflater.getContext());
        surfaceView.getHolder().addCallback(this);
        return surfaceView;
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        closeCamera();
        super.onPause();
    }

    /**
     * Opens the camera that the arguments name; the activity hears whether it opened.
     */
    private void openCamera() {
        FaceCallback callback = (FaceCallback) requireActivity();
        int cameraId = requireArguments().getInt("cameraID", -1);
        try {
            if (cameraId < 0 || cameraId >= Camera.getNumberOfCameras()) {
                throw new RuntimeException("No camera " + cameraId);
            }
            camera = Camera.open(cameraId);
            Camera.getCameraInfo(cameraId, cameraInfo);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = closestSize(parameters.getSupportedPreviewSizes());
            parameters.setPreviewSize(size == null ? requestedWidth : size.width, size == null ? requestedHeight : size.height);
            camera.setParameters(parameters);
            Camera.Size previewSize = camera.getParameters().getPreviewSize();
            previewWidth = previewSize.width;
            previewHeight = previewSize.height;
            camera.setPreviewCallback(this);
            activeCameraId = cameraId;
            if (surfaceView != null && surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
                startPreview(surfaceView.getHolder());
            }
        } catch (RuntimeException e) {
            SdkCore.getInstance().logger.error(e);
            closeCamera();
            callback.onCameraReady(false);
            return;
        }
        callback.onCameraReady(true);
    }

    private Camera.Size closestSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (best == null || Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight)
                        < Math.abs(best.width - requestedWidth) + Math.abs(best.height - requestedHeight)) {
                    best = size;
                }
            }
        }
        return best;
    }

    private void startPreview(SurfaceHolder holder) {
        if (camera == null || !previewEnabled) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            int rotation = getFrameRotation();
            // A front camera's preview is mirrored, so it turns the other way.
            camera.setDisplayOrientation(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - rotation) % 360 : rotation);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            SdkCore.getInstance().logger.error(e);
        }
    }

    /**
     * Stops the preview and frees the camera; frames stop arriving.
     */
    public void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        activeCameraId = -1;
        torchOn = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (getActivity() != null) {
            ((FaceCallback) getActivity()).onPreviewFrame(data);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * The open camera, whose preview callback gets the frames; null while closed.
     */
    public Camera getCamera() {
        return camera;
    }

    /**
     * Switches to another camera, also for when the activity is recreated.
     */
    public void setCameraId(int cameraId) {
        requireArguments().putInt("cameraID", cameraId);
        if (isResumed()) {
            closeCamera();
            openCamera();
        }
    }

    /**
     * The id of the open camera, -1 while none is.
     */
    public int getActiveCameraId() {
        return activeCameraId;
    }

    /**
     * Which way the open camera faces: 0 back, 1 front, -1 while none is open.
     */
    public int getCameraFacing() {
        return camera == null ? -1 : cameraInfo.facing;
    }

    public int getSensorOrientation() {
        return cameraInfo.orientation;
    }

    /**
     * Degrees a frame turns by to stand upright on the screen.
     */
    public int getFrameRotation() {
        int display = 0;
        if (getActivity() != null) {
            switch (getActivity().getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    display = 90;
                    break;
                case Surface.ROTATION_180:
                    display = 180;
                    break;
                case Surface.ROTATION_270:
                    display = 270;
                    break;
                default:
                    break;
            }
        }
        return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (cameraInfo.orientation + display) % 360
                : (cameraInfo.orientation - display + 360) % 360;
    }

    /**
     * Asks for a preview size; the camera's closest size is taken when it opens.
     */
    public void setPreviewSize(int width, int height) {
        requestedWidth = width;
        requestedHeight = height;
    }

    /**
     * Width of the frames the camera delivers.
     */
    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    /**
     * Width of the preview as shown on the screen.
     */
    public int getFrameWidth() {
        return surfaceView == null ? 0 : surfaceView.getWidth();
    }

    public int getFrameHeight() {
        return surfaceView == null ? 0 : surfaceView.getHeight();
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
    }

    /**
     * The camera API the screen asks for; this fragment drives android.hardware.Camera whatever
     * the mode.
     */
    public void setCameraApiMode(int cameraApiMode) {
    }

    /**
     * The camera's horizontal view angle in degrees, 0 when it tells none.
     */
    public float getFov() {
        Float angle = parameter("horizontal-view-angle");
        return angle == null ? 0 : angle;
    }

    /**
     * The camera's focal length in millimetres, 0 when it tells none.
     */
    public float getFocalLength() {
        Float length = parameter("focal-length");
        return length == null ? 0 : length;
    }

    /**
     * Wraps a frame for the detector, or null when it is not a whole frame of the preview size.
     */
    public ByteBuffer toBuffer(byte[] frame) {
        if (frame == null || previewWidth == 0 || frame.length < previewWidth * previewHeight * 3 / 2) {
            return null;
        }
        return ByteBuffer.wrap(frame);
    }

    /**
     * Exposure time in seconds, when the camera tells it ("exposure-time", in milliseconds).
     */
    public Float getExposureTime() {
        Float milliseconds = parameter("exposure-time");
        return milliseconds == null ? null : milliseconds / 1000f;
    }

    /**
     * ISO sensitivity, when the camera tells it ("iso").
     */
    public Integer getIso() {
        Float iso = parameter("iso");
        return iso == null ? null : iso.intValue();
    }

    /**
     * The scene's brightness value, when the camera tells it ("brightness-value").
     */
    public Float getBrightness() {
        return parameter("brightness-value");
    }

    private Float parameter(String key) {
        String value = camera == null ? null : camera.getParameters().get(key);
        try {
            return value == null ? null : Float.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public boolean isFlashSupported() {
        List<String> modes = camera == null ? null : camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void setFlashEnabled(boolean enabled) {
        if (!isFlashSupported()) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        torchOn = enabled;
    }

    public boolean isTorchOn() {
        return torchOn;
    }
}
