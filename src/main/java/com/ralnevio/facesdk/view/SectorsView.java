package com.ralnevio.facesdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.ContextCompat;

import com.ralnevio.facesdk.R;

/**
 * The ring of sectors around the face oval, drawn on its own surface: the sector the user should
 * turn to blinks.
 */
public final class SectorsView extends SurfaceView implements SurfaceHolder.Callback {
    private static final long BLINK_MS = 500;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable blink = this::blink;
    private int sectors;
    private int sector = -1;
    private boolean arrow;
    private boolean lit;
    private boolean animating;

    public SectorsView(Context context) {
        this(context, null);
    }

    public SectorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDimension(R.dimen.sector_stroke_width));
    }

    public void setNumSectors(int sectors) {
        this.sectors = sectors;
        redraw();
    }

    /**
     * Shows one sector, blinking while an arrow leads the user to it.
     */
    public void showSector(int sector, boolean arrow) {
        this.sector = sector;
        this.arrow = arrow;
        lit = true;
        start();
    }

    public void hideSectors() {
        sector = -1;
        stopAnimation();
    }

    /**
     * Starts the blinking again.
     */
    public void start() {
        removeCallbacks(blink);
        animating = true;
        redraw();
        postDelayed(blink, BLINK_MS);
    }

    public void stop() {
        stopAnimation();
    }

    public void stopAnimation() {
        animating = false;
        removeCallbacks(blink);
        lit = true;
        redraw();
    }

    private void blink() {
        if (!animating) {
            return;
        }
        lit = !arrow || !lit;
        redraw();
        postDelayed(blink, BLINK_MS);
    }

    private void redraw() {
        SurfaceHolder holder = getHolder();
        if (holder.getSurface() == null || !holder.getSurface().isValid()) {
            return;
        }
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (sectors > 0 && sector >= 0 && lit) {
            float inset = paint.getStrokeWidth();
            float sweep = 360f / sectors;
            paint.setColor(ContextCompat.getColor(getContext(), R.color.sector));
            canvas.drawArc(new RectF(inset, inset, getWidth() - inset, getHeight() - inset), sweep * sector - 90, sweep, false, paint);
        }
        holder.unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        redraw();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        redraw();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        removeCallbacks(blink);
    }
}
