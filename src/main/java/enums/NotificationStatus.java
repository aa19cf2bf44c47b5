package enums;

/**
 * Steps of a capture that the screen reports: the user's guidance events and the liveness
 * screen's progress.
 */
public enum NotificationStatus {
    NEW_SESSION,
    FIT_FACE,
    MOVE_CLOSER,
    MOVE_AWAY,
    TURN_HEAD,
    LOW_BRIGHTNESS,
    PROGRESS,
    START,
    PREPARING,
    NEXT_STAGE,
    SECTOR_CHANGED,
    PROCESSING,
    SUCCESS,
    FAILED,
    RETRY
}
