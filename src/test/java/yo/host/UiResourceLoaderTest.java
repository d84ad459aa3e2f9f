/*
 * Checks that UiResourceLoader picks the UI atlas that fits DisplayInfo.dpiId and scales it. Id 3
 * loads the xhdpi atlas at scale 1; id 5 loads the xxhdpi files scaled by
 * getDpiScale(5)/getDpiScale(4); id 6 throws IllegalStateException. assertAtlas compares the
 * result against the raw resources themselves, and the static dpiId is restored after each test.
 */
package yo.host;

import static org.junit.Assert.*;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import rs.lib.DisplayInfo;
import rs.lib.display.Stage;
import rs.lib.gl.ui.UiAtlas;
import yo.app.R;

@RunWith(RobolectricTestRunner.class)
public class UiResourceLoaderTest {
    /**
     * Captured when the test object is built, before any test changes the static, so resetDpiId
     * can restore it.
     */
    private final int dpiId = DisplayInfo.dpiId;
    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    @After
    public void resetDpiId() {
        DisplayInfo.dpiId = dpiId;
    }

    @Test
    public void loadsXhdpiAtlasUnscaled() throws Exception {
        assertAtlas(3, R.raw.xhdpi_ui_png, R.raw.xhdpi_ui_bin, 1f);
    }

    @Test
    public void id5LoadsScaledXxhdpiAndUnknownIdThrows() throws Exception {
        assertAtlas(5, R.raw.xxhdpi_ui_png, R.raw.xxhdpi_ui_bin, DisplayInfo.getDpiScale(5) / DisplayInfo.getDpiScale(4));
        DisplayInfo.dpiId = 6;
        // Id 6 has no atlas, so start() must throw instead of loading one.
        assertThrows(IllegalStateException.class, () -> new UiResourceLoader(new Stage()).start());
    }

    private void assertAtlas(int id, int png, int bin, float scale) throws Exception {
        DisplayInfo.dpiId = id;
        Stage stage = new Stage();
        UiResourceLoader loader = new UiResourceLoader(stage);
        loader.start();
        assertTrue(loader.isFinished());
        assertEquals(1, stage.atlases.size());
        UiAtlas atlas = stage.atlases.get(0);
        assertEquals(scale, atlas.scale, 1e-6);
        // The bitmap is compared at its decoded width; only regions, not the bitmap, are scaled.
        assertEquals(BitmapFactory.decodeResource(res, png).getWidth(), atlas.bitmap.getWidth());
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(res.openRawResource(bin)))) {
            // The first line of the bin file is split on whitespace: field 0 is the region name
            // and fields 3 and 4 its width and height.
            String[] parts = reader.readLine().trim().split("\\s+");
            Rect region = atlas.regions.get(parts[0]);
            // Sizes are scaled and then rounded; for example, a width of 40 at scale 1.5 must give
            // a region 60 wide.
            assertEquals(Math.round(Integer.parseInt(parts[3]) * scale), region.width());
            assertEquals(Math.round(Integer.parseInt(parts[4]) * scale), region.height());
        }
    }
}
