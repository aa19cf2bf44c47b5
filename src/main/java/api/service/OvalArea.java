package api.service;

import android.graphics.PointF;

/**
 * An oval in frame pixels: its center and its half-extents.
 */
public final class OvalArea {
    public PointF center;
    public PointF size;
}
