package api.service;

/**
 * Outcomes that FaceDetectorModule posts to the main thread.
 */
public interface DetectorCallback {
    void onResumed();

    void onError();

    void onFailed();
}
