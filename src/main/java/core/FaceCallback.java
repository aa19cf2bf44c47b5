package core;

/**
 * What the camera fragment tells its activity: each preview frame, and whether the camera opened.
 */
public interface FaceCallback {
    void onPreviewFrame(byte[] frame);

    void onCameraReady(boolean opened);
}
