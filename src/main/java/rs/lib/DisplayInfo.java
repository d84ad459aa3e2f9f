/*
 * Maps a display density to one of six density buckets and gives the scale factor of any bucket
 * id.
 */
package rs.lib;

/**
 * dpiId 0 to 5 stand for ldpi, mdpi, hdpi, xhdpi, xxhdpi and xxxhdpi.
 */
public class DisplayInfo {
    private static final float[] DPI_SCALES = {0.75f, 1f, 1.5f, 2f, 3f, 4f};
    public static int dpiId = 1;

    public static float getDpiScale(int dpiId) {
        // An id outside 0 to 5, such as -1 or 6, gives 0 rather than throwing.
        return dpiId >= 0 && dpiId < DPI_SCALES.length ? DPI_SCALES[dpiId] : 0;
    }

    /**
     * Takes the largest density bucket that the display density reaches.
     */
    public static void init(float density) {
        dpiId = 0;
        // A density of 2.6 passes 1, 1.5 and 2 but not 3, so dpiId stops at 3 (xhdpi); anything
        // below 1 stays at 0.
        while (dpiId + 1 < DPI_SCALES.length && density >= DPI_SCALES[dpiId + 1]) {
            dpiId++;
        }
    }
}
