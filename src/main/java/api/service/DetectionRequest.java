/*
 * Holds a core session's settings as a plain mutable bean. Each field has a getter and a setter
 * that stores the value exactly as given, with no checks and no link between fields. Primitive
 * fields read 0 until set. Boxed fields read null until set, which the class comment reserves for
 * leaving the engine's own value.
 */
package api.service;

/**
 * Settings of a core session, set by the capture screen: frame size, rotation, camera optics, the
 * metadata ints and the optional thresholds and timeouts (null leaves the engine's own).
 */
public final class DetectionRequest {
    /**
     * Both frame dimensions start at 0, so a request built without calling these setters reports a
     * zero-sized frame.
     */
    private int previewWidth;
    private int previewHeight;
    private int rotation;
    private float fov;
    private float focalLength;
    private int deviceInfo;
    private int appVersion;
    /**
     * These fields are boxed so that null can mean unset. Unboxing a null result from one of their
     * getters into a float or int throws NullPointerException, so callers have to test for null
     * first.
     */
    private Float minBrightness;
    private Float minHoldStillFraction;
    private Integer messageQueueSize;
    /**
     * Unlike normalTimeout, which holds whole seconds as an Integer, this timeout is a Float and
     * can hold fractions of a second, such as 1.5.
     */
    private Float holdStillTimeout;
    private Integer normalTimeout;

    public int getPreviewWidth() {
        return previewWidth;
    }

    public void setPreviewWidth(int previewWidth) {
        this.previewWidth = previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public void setPreviewHeight(int previewHeight) {
        this.previewHeight = previewHeight;
    }

    /**
     * Degrees the frame is turned by.
     */
    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public float getFov() {
        return fov;
    }

    public void setFov(float fov) {
        this.fov = fov;
    }

    public float getFocalLength() {
        return focalLength;
    }

    public void setFocalLength(float focalLength) {
        this.focalLength = focalLength;
    }

    public int getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(int deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public Float getMinBrightness() {
        return minBrightness;
    }

    public void setMinBrightness(Float minBrightness) {
        this.minBrightness = minBrightness;
    }

    public Float getMinHoldStillFraction() {
        return minHoldStillFraction;
    }

    public void setMinHoldStillFraction(Float minHoldStillFraction) {
        this.minHoldStillFraction = minHoldStillFraction;
    }

    public Integer getMessageQueueSize() {
        return messageQueueSize;
    }

    public void setMessageQueueSize(Integer messageQueueSize) {
        this.messageQueueSize = messageQueueSize;
    }

    /**
     * Seconds.
     */
    public Float getHoldStillTimeout() {
        return holdStillTimeout;
    }

    public void setHoldStillTimeout(Float holdStillTimeout) {
        this.holdStillTimeout = holdStillTimeout;
    }

    /**
     * Seconds a session may run.
     */
    public Integer getNormalTimeout() {
        return normalTimeout;
    }

    public void setNormalTimeout(Integer normalTimeout) {
        this.normalTimeout = normalTimeout;
    }
}
