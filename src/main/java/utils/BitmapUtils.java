package utils;

import android.graphics.Bitmap;

/**
 * Pictures from camera frames.
 */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /**
     * An ARGB picture of an NV21 frame (its luma plane, then interleaved V and U at half
     * resolution), by the BT.601 conversion.
     */
    public static Bitmap decode(byte[] frame, int width, int height) {
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int uv = width * height + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int luma = Math.max((frame[y * width + x] & 0xFF) - 16, 0) * 1192;
                int v = (frame[uv + (x & ~1)] & 0xFF) - 128;
                int u = (frame[uv + (x & ~1) + 1] & 0xFF) - 128;
                int r = clamp(luma + 1634 * v);
                int g = clamp(luma - 833 * v - 400 * u);
                int b = clamp(luma + 2066 * u);
                pixels[y * width + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return Math.min(Math.max(value >> 10, 0), 255);
    }
}
