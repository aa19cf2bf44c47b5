package api.service;

/**
 * Marks the face capture screen as the face detector module's callback: it gets the captured
 * image.
 */
public interface FaceCaptureCallback {
}
