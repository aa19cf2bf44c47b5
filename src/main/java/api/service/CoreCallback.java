/*
 * Lets a session take captured images or requests, answering each through a callback.
 */
package api.service;

import api.images.ImageInput;

public interface CoreCallback {
    void onSessionResult(ImageInput images, ResultCallback callback);

    void onSessionError(CoreRequest request, MessageCallback callback);
}
