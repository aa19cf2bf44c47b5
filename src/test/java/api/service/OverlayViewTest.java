/*
 * Draws an OverlayView into a 200x200 bitmap in three states and samples its pixels: with an oval
 * only, with an active animation over a target, and with neither. It also checks the sector bounds
 * the view derives from the oval, and that clearing the oval clears them. The native graphics mode
 * makes getPixel read pixels that were really drawn.
 */
package api.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayViewTest {

    @Test
    public void drawsPlaceholderOverSectorBoundsAndAnimatedIconOverTarget() {
        OverlayView view = new OverlayView(RuntimeEnvironment.getApplication());
        view.setOvalRectF(new RectF(20, 20, 60, 60));
        // Each side is pushed out by the stroke width plus half the outer stroke, e.g. left = 20 -
        // strokeWidth - outerStrokeWidth / 2.
        assertEquals(new RectF(20 - view.strokeWidth - view.outerStrokeWidth / 2, 20 - view.strokeWidth - view.outerStrokeWidth / 2,
                60 + view.strokeWidth + view.outerStrokeWidth / 2, 60 + view.strokeWidth + view.outerStrokeWidth / 2), view.sectorBounds);

        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        assertEquals(Color.rgb(0x1E, 0x88, 0xE5), bitmap.getPixel(40, 40));

        RectF target = new RectF(100, 100, 140, 140);
        view.setAnimationActive(true, target);
        bitmap.eraseColor(Color.TRANSPARENT);
        view.draw(new Canvas(bitmap));
        // With the animation active, nothing is drawn at the oval's centre any more; the icon
        // colour shows at the target's centre, 120,120.
        assertEquals(0, bitmap.getPixel(40, 40));
        assertEquals(0xFF2E7D32, bitmap.getPixel(120, 120));

        view.setAnimationActive(false, null);
        view.setOvalRectF(null);
        assertNull(view.sectorBounds);
        // With no oval, getSectorNumber answers -1.
        assertEquals(-1, view.getSectorNumber());
        bitmap.eraseColor(Color.TRANSPARENT);
        view.draw(new Canvas(bitmap));
        assertEquals(0, bitmap.getPixel(40, 40));
    }
}
