package api.service;

import detectresponse.DetectFacesResponse;

/**
 * Receives a face detection result, on the looper of the thread that asked for it.
 */
public interface DetectCallback {
    void onResult(DetectFacesResponse result);
}
