package api.service;

import android.graphics.drawable.Drawable;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

/**
 * Starts the overlay's animated icon again each time it ends, for as long as the overlay shows it.
 */
final class AnimationListener extends Animatable2Compat.AnimationCallback {
    private final OverlayView view;

    AnimationListener(OverlayView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Drawable drawable) {
        if (view.targetBounds != null) {
            view.animatedIcon.start();
        }
    }
}
