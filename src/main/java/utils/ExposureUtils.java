package utils;

/**
 * The scene's brightness from the camera's exposure.
 */
public final class ExposureUtils {
    private ExposureUtils() {
    }

    /**
     * The camera's own brightness value when it gives one; else the APEX brightness value
     * Bv = Tv - Sv of the exposure, with Tv = log2(1 / time) and Sv = log2(ISO / 3.125) (at
     * aperture value 0); null when neither is known.
     *
     * @param exposureTime seconds
     */
    public static Float calculateBrightness(Float exposureTime, Integer iso, Float brightness) {
        if (brightness != null) {
            return brightness;
        }
        if (exposureTime == null || iso == null || exposureTime <= 0 || iso <= 0) {
            return null;
        }
        return (float) (log2(1 / exposureTime) - log2(iso / 3.125));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
