/*
 * Runs entirely inside start(): it decodes the bitmap, reads the text resource line by line into
 * scaled rectangles, and only on success stores the atlas and adds it to stage.atlases. It ends
 * with done() whether reading worked or threw an IOException, so listeners on onFinishSignal check
 * getError.
 */
package rs.lib.gl.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import rs.lib.display.Stage;
import rs.lib.task.RsTask;

/**
 * Decodes the atlas image (pngRes) and reads its regions (binRes: a line "name left top width
 * height" each, in image pixels), then hands the atlas to the stage.
 */
public class UiAtlasLoadTask extends RsTask {
    /**
     * Must be set before start. With 1.5, a region at 10, 20 of width 31 and height 8 gives
     * Rect(15, 30, 62, 42), because width 46.5 rounds to 47.
     */
    public float scale = 1;
    private final Stage stage;
    private final Context context;
    private final int pngRes;
    private final int binRes;
    private UiAtlas atlas;

    public UiAtlasLoadTask(Stage stage, Context context, int pngRes, int binRes) {
        this.stage = stage;
        this.context = context;
        this.pngRes = pngRes;
        this.binRes = binRes;
    }

    @Override
    protected void doStart() {
        // Decoding and reading happen on the thread that calls start, before done() runs.
        UiAtlas atlas = new UiAtlas(BitmapFactory.decodeResource(context.getResources(), pngRes), scale);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(binRes)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimming and splitting on runs of whitespace accepts extra spaces; a line with
                // fewer than five fields, such as a blank one, is skipped, and fields after the
                // fifth are ignored.
                String[] parts = line.trim().split("\\s+");
                if (parts.length < 5) {
                    continue;
                }
                // Each field is scaled and rounded on its own, so the right edge is the left edge
                // plus the rounded width.
                int left = Math.round(Integer.parseInt(parts[1]) * scale);
                int top = Math.round(Integer.parseInt(parts[2]) * scale);
                int width = Math.round(Integer.parseInt(parts[3]) * scale);
                int height = Math.round(Integer.parseInt(parts[4]) * scale);
                // A name that appears again replaces the earlier region.
                atlas.regions.put(parts[0], new Rect(left, top, left + width, top + height));
            }
            // Set only on success; after an IOException getAtlas stays null and the stage gets no
            // atlas.
            this.atlas = atlas;
            stage.atlases.add(atlas);
        } catch (IOException e) {
            error = e;
        }
        // Reached after success or after an IOException; listeners tell the two apart with
        // getError.
        done();
    }

    public UiAtlas getAtlas() {
        return atlas;
    }
}
