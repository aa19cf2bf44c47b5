package api.service;

/**
 * Base of the face detection module.
 * Keeps the pause state and the time of the last pause or resume.
 */
abstract class FaceDetectionModule {

    FaceSession session;
    private boolean paused = false;
    /**
     * Starts at construction, so the first pause measures from creation.
     */
    private long lastTimestamp = System.currentTimeMillis();

    /**
     * Starts unpaused, working with the given session.
     *
     * @param session face session the module works with
     */
    protected FaceDetectionModule(FaceSession session) {
        this.session = session;
    }

    /**
     * Whether detection is paused
     */
    public boolean isPaused() {
        return this.paused;
    }

    /**
     * Pause detection
     */
    public void pause() {
        com.ralnevio.facesdk.SdkCore.getInstance().logger.debug("Pause face detection module");
        // Measures time since the previous resume, pause or construction.
        com.ralnevio.facesdk.SdkCore.getInstance().logger.debug(String.format("Core sleep time %s ms", System.currentTimeMillis() - lastTimestamp));
        this.lastTimestamp = System.currentTimeMillis();
        this.paused = true;
    }

    /**
     * Resume detection
     */
    public void resume() {
        com.ralnevio.facesdk.SdkCore.getInstance().logger.debug("Public resume face detector module");
        // Measures time since the previous pause, resume or construction.
        com.ralnevio.facesdk.SdkCore.getInstance().logger.debug(String.format("Performance: Full process time %s ms", System.currentTimeMillis() - lastTimestamp));
        this.lastTimestamp = System.currentTimeMillis();
        this.paused = false;
    }
}
