package api.service;

/**
 * Guidance messages of the core engine, in the engine's order (its answers carry the
 * ordinals).
 */
public enum FaceMessage {
    eFL_Message_None,
    eFL_Message_FitFaceIntoOval,
    eFL_Message_FollowTheArrow,
    eFL_Message_MoveCloser,
    eFL_Message_MoveAway,
    eFL_Message_Processing,
    eFL_Message_HoldStill,
    eFL_Message_TurnHead,
    eFL_Message_lowBrightness
}
