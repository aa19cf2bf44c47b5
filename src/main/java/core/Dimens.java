package core;

import com.ralnevio.facesdk.R;

/**
 * Dimension resources of the SDK's views.
 */
public final class Dimens {
    public static final int innerRadius = R.dimen.sector_inner_radius;
    public static final int strokeWidth = R.dimen.sector_stroke_width;
    public static final int outerStrokeWidth = R.dimen.sector_outer_stroke_width;
}
