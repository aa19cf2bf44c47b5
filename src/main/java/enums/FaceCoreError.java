package enums;

/**
 * Error codes of the core engine: a CoreResponse's code is the ordinal (0, FACER_OK, when none).
 */
public enum FaceCoreError {
    FACER_OK,
    FR_FACE_NOT_DETECTED,
    FACER_IS_NOT_INITIALIZED,
    FACER_COMMAND_IS_NOT_SUPPORTED,
    FACER_COMMAND_PARAMS_READ_ERROR,
    FACER_NO_LICENSE
}
