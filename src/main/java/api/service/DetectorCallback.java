/*
 * Reports the three ways a face detection run ends or fails.
 */
package api.service;

public interface DetectorCallback {
    void onTimeout();

    void onDetectionFinished();

    void onFrameProcessingFailed();
}
