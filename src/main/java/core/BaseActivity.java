package core;

import androidx.fragment.app.FragmentActivity;

import com.ralnevio.facesdk.SdkCore;

import video.VideoEncoder;

/**
 * Base of the capture screens: the camera, the recording of its frames, and how the capture
 * stopped.
 */
public abstract class BaseActivity extends FragmentActivity {
    protected CameraFragment cameraFragment;
    /**
     * Whether a session's frames are recorded; when false no encoder is made.
     */
    protected boolean isVideoUploadEnabled;
    protected VideoEncoder videoEncoder;
    /**
     * 0 portrait, 1 reverse landscape, 2 landscape.
     */
    protected int orientationMode;
    /**
     * The caller's hook on texts, or null.
     */
    protected SdkListener sdkListener;
    /**
     * How the capture stopped: 0 running or done, 1 closed by the user, 2 timed out, 3 interrupted.
     */
    protected int finishReason;

    /**
     * Ends the capture's recording. When the user closed the screen, the recording is dropped
     * and the camera closed; otherwise the camera stays open for a retry, its frames ignored.
     */
    protected void endRecording() {
        if (finishReason == 1 && cameraFragment != null) {
            cameraFragment.closeCamera();
        }
        if (finishReason == 1 && videoEncoder != null) {
            videoEncoder.cancel();
        } else {
            stopRecording();
        }
    }

    /**
     * Each preview frame goes to the recording while one runs.
     */
    protected void onPreviewFrameInternal(byte[] frame) {
        if (videoEncoder != null) {
            videoEncoder.addFrame(frame);
        }
    }

    /**
     * A new session's encoder is made; it records from the next frame on.
     */
    protected void onEncoderCreated() {
        SdkCore.getInstance().logger.debug("Video encoder created");
    }

    /**
     * Ends the recording, which then reports its file.
     */
    protected void stopRecording() {
        if (videoEncoder != null) {
            videoEncoder.stop(finishReason);
        }
    }

    /**
     * The user left the screen while it ran.
     */
    protected void onProcessingInterrupted() {
        stopRecording();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        onProcessingInterrupted();
    }
}
