package api.service;

/**
 * Receives the service's verdict on a captured liveness package, on the looper of the sender.
 */
public interface LivenessListener {
    void onLivenessResult(FrameResult result);
}
