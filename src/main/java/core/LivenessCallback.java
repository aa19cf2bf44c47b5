package core;

/**
 * Marks the liveness screen as the face detector module's callback: it hears stage changes,
 * target sectors and the finished package.
 */
public interface LivenessCallback {
}
