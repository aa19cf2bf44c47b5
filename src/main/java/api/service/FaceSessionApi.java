package api.service;

/**
 * Marks a core engine session (see FaceSession).
 */
public interface FaceSessionApi {
}
