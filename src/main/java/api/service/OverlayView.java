/*
 * Draws a sector overlay with an icon on top. While animation is active, the animated icon is
 * drawn inside the given bounds and the view redraws every frame. Otherwise the static placeholder
 * fills the superclass's sectorBounds. Either drawable may be missing, and then its drawing is
 * skipped.
 */
package api.service;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.ralnevio.facesdk.R;

public final class OverlayView extends SectorOverlayView {

    private Drawable placeholderIcon;

    protected RectF targetBounds;
    /**
     * May be null when the vector resource cannot be inflated, which makes setAnimationActive do
     * nothing.
     */
    AnimatedVectorDrawableCompat animatedIcon;

    public OverlayView(Context context) {
        super(context);

        loadDrawables(context);
    }

    private void loadDrawables(Context context) {
        placeholderIcon = ContextCompat.getDrawable(getContext(), R.drawable.placeholder_icon);
        animatedIcon = AnimatedVectorDrawableCompat.create(context, R.drawable.animated_icon);
    }

    @Override
    protected final void initView() {
    }

    /**
     * Each activation registers a new listener, and deactivation clears all of them and drops the
     * bounds.
     */
    public final void setAnimationActive(boolean active, RectF bounds) {
        if (animatedIcon == null)
            return;

        if (active) {
            targetBounds = bounds;

            animatedIcon.registerAnimationCallback(new AnimationListener(this));
            animatedIcon.start();
        } else {
            targetBounds = null;

            animatedIcon.stop();
            animatedIcon.clearAnimationCallbacks();
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The animated icon takes priority; the placeholder is drawn only when no target bounds
        // are set.
        if (targetBounds != null && animatedIcon != null) {
            // The int casts truncate, so a left edge of 10.7 becomes 10.
            animatedIcon.setBounds((int) targetBounds.left, (int) targetBounds.top, (int) targetBounds.right, (int) targetBounds.bottom);
            animatedIcon.draw(canvas);
            // keep redrawing while the animated icon is shown
            invalidate();
        } else if (sectorBounds != null && placeholderIcon != null) {
            placeholderIcon.setBounds((int) sectorBounds.left, (int) sectorBounds.top, (int) sectorBounds.right, (int) sectorBounds.bottom);
            placeholderIcon.draw(canvas);
        }
    }
}
