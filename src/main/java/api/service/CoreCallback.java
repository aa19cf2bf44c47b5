package api.service;

import frame.FrameData;

/**
 * Target of the requests sent by CoreRequestDispatcher.
 */
public interface CoreCallback {
    void onSessionResult(FrameData currentFrame, ResultCallback request);

    void onSessionError(CoreRequest server, MessageCallback connection);
}
