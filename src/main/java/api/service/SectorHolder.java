/*
 * Mutable holder for one SectorInfo, which starts out null.
 */
package api.service;

public final class SectorHolder {
    public SectorInfo sector;
}
