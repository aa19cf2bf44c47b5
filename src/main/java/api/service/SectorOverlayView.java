/*
 * Base view for a ring of sectors drawn around an oval. It loads three sizes from dimension
 * resources and keeps the current sector number and sweep. It derives padded bounds from the oval
 * given to setOvalRectF. Subclasses prepare their drawing in initView.
 */
package api.service;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.ralnevio.facesdk.R;

public abstract class SectorOverlayView extends View {
    protected final Path sectorPath = new Path();
    protected final float innerRadius;
    protected final float strokeWidth;
    protected final float outerStrokeWidth;

    protected int sectorNumber;
    protected float sweepAngle;

    protected RectF ovalBounds;
    protected RectF sectorBounds;
    protected RectF outerBounds;

    protected float sectorAngle;

    public SectorOverlayView(Context context) {
        super(context);
        // -1 is also the value setOvalRectF(null) restores.
        sectorNumber = -1;
        // 22.5 degrees, one sixteenth of a full circle.
        sweepAngle = 22.5f * 1;

        innerRadius = context.getResources().getDimension(R.dimen.sector_inner_radius);
        strokeWidth = context.getResources().getDimension(R.dimen.sector_stroke_width);
        outerStrokeWidth = context.getResources().getDimension(R.dimen.sector_outer_stroke_width);

        // Runs after the sizes are loaded but before any subclass constructor body or field
        // initialiser, so subclass fields are still at their defaults here.
        initView();
    }

    protected abstract void initView();

    public int getSectorNumber() {
        return sectorNumber;
    }

    public void setNumSectors(int sectors) {
        // The division is done in int before widening to float, so 7 sectors give 51 rather than
        // about 51.43. Zero sectors throws ArithmeticException.
        sectorAngle = 360 / sectors;
    }


    public void setOvalRectF(RectF oval) {
        // A null oval clears sectorBounds, ovalBounds and the sector number, but outerBounds keeps
        // its last value.
        if (oval == null) {
            this.sectorBounds = null;
            this.ovalBounds = null;
            this.sectorNumber = -1;
        } else {
            // Grows the oval by strokeWidth plus half of outerStrokeWidth on every side. For
            // example, left 100 with strokes 10 and 4 gives 88.
            sectorBounds = new RectF(oval.left - strokeWidth - outerStrokeWidth / 2, oval.top - strokeWidth - outerStrokeWidth / 2, oval.right + strokeWidth + outerStrokeWidth / 2, oval.bottom + strokeWidth + outerStrokeWidth / 2);
            // Pushes another 0.9 of outerStrokeWidth outward, so with outer stroke 4 the left of
            // 88 becomes 84.4.
            outerBounds = new RectF(sectorBounds.left - 0.9f * outerStrokeWidth, sectorBounds.top - 0.9f * outerStrokeWidth, sectorBounds.right + 0.9f * outerStrokeWidth, sectorBounds.bottom + 0.9f * outerStrokeWidth);
            // ovalBounds and sectorBounds now refer to the same RectF object.
            ovalBounds = sectorBounds;
        }
    }

    public void setSectorNumber(int sectorNumber) {
        this.sectorNumber = sectorNumber;
    }
}
