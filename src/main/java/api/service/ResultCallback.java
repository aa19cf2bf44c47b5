/*
 * Receives a RecognitionResult, delivered on the handler's looper thread after matching.
 */
package api.service;

import api.recognition.RecognitionResult;

public interface ResultCallback {
    void onResult(RecognitionResult result);
}
