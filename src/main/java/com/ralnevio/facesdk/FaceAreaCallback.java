package com.ralnevio.facesdk;

/**
 * Runs when the face box's move ends, so the screen takes messages again.
 */
final class FaceAreaCallback implements Runnable {
    private final FaceCaptureBaseActivity activity;

    FaceAreaCallback(FaceCaptureBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FaceCaptureBaseActivity.resumeMessages(activity);
    }
}
