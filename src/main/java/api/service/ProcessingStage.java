package api.service;

/**
 * Stages of a core session: the normal (far) oval, then, in liveness, the near one.
 */
public enum ProcessingStage {
    eFL_ProcessingStage_Normal,
    eFL_ProcessingStage_Near
}
