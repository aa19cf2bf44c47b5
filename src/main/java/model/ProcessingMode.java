package model;

/**
 * Whether requests go to the face service or stay on the device.
 */
public enum ProcessingMode {
    ONLINE,
    OFFLINE
}
