package enums;

/**
 * Screen orientations a capture may run in.
 */
public enum Orientation {
    PORTRAIT,
    LANDSCAPE
}
