package api.service;

/**
 * The sectors a core answer lists.
 */
public final class SectorList {
    public SectorHolder[] items;
}
