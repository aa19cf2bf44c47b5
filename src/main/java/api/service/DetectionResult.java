package api.service;

import java.util.List;

/**
 * A started core session: its two ovals (normal, near) and its number of sectors.
 */
public final class DetectionResult {
    public List<OvalArea> ovals;
    public int sectors;
}
