/*
 * Holds a bitmap and the named rectangles inside it, already scaled.
 */
package rs.lib.gl.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.HashMap;
import java.util.Map;

/**
 * The UI image and its named regions, in display pixels: the regions of the image are multiplied
 * by scale.
 */
public class UiAtlas {
    public final Bitmap bitmap;
    public final float scale;
    /**
     * UiAtlasLoadTask fills this, keyed by the region names from the region file.
     */
    public final Map<String, Rect> regions = new HashMap<>();

    public UiAtlas(Bitmap bitmap, float scale) {
        this.bitmap = bitmap;
        this.scale = scale;
    }
}
