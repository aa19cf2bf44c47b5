package api.service;

import api.images.ImageInput;

/**
 * Target of the requests sent by CoreRequestDispatcher.
 */
public interface CoreCallback {
    void onSessionResult(ImageInput currentFrame, ResultCallback request);

    void onSessionError(CoreRequest server, MessageCallback connection);
}
