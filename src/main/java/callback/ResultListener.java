package callback;

import response.LivenessResponse;

/**
 * The caller's listener for the end of a capture screen.
 */
public interface ResultListener {
    void onResult(LivenessResponse response);
}
