package callback;

/**
 * Hears how the service answered one RequestApi call, on the caller's looper.
 */
public interface ResultHandler {
    /**
     * @param result what the call's channel hands on from the answer; null for a direct call
     */
    void onSuccess(Object result);

    void onError(String message);
}
