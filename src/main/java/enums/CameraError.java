package enums;

/**
 * Why the capture screen cannot use a camera.
 */
public enum CameraError {
    CAMERA_NO_PERMISSION,
    CAMERA_NOT_AVAILABLE
}
