package api.service;

/**
 * One sector of the liveness circle.
 */
public final class SectorInfo {
    public int index;
}
