/*
 * A composite task that loads the UI texture atlas for the display density, choosing the PNG image
 * and binary data from raw resources by density id. doInit picks the id: ids 0 to 4 map directly
 * to their own assets, while id 5 reuses id 4's assets and scales them up. The id actually used is
 * published in dpiId, and cancelling the child atlas task marks this task as cancelled too.
 */
package yo.host;

import rs.lib.DisplayInfo;
import rs.lib.Library;
import rs.lib.display.Stage;
import rs.lib.gl.ui.UiAtlas;
import rs.lib.gl.ui.UiAtlasLoadTask;
import rs.lib.task.CompositeTask;
import rs.lib.task.TaskEvent;

import yo.app.R;

public class UiResourceLoader extends CompositeTask {

    private Stage stage;

    private UiAtlasLoadTask atlasTask;
    public int dpiId;

    public UiResourceLoader(Stage stage) {
        this.stage = stage;
    }

    @Override
    protected void doInit() {
        float dpiScale = 1;
        int currentDpiId = DisplayInfo.dpiId;
        // Example: if getDpiScale(4) were 3 and getDpiScale(5) were 4, the id-4 assets would load
        // with scale 4 / 3 ≈ 1.33.
        if (currentDpiId == 5) {
            float dpiScale4 = DisplayInfo.getDpiScale(4);
            float dpiScale5 = DisplayInfo.getDpiScale(5);
            currentDpiId = 4;
            dpiScale = dpiScale5 / dpiScale4;
        }
        // Set to the id actually loaded, so density 5 reports 4.
        this.dpiId = currentDpiId;

        atlasTask = new UiAtlasLoadTask(stage, Library.getInstance().getContext(), getPngResource(currentDpiId), getBinResource(currentDpiId));
        atlasTask.scale = dpiScale;
        // Adding the atlas task as a child makes the composite run it and finish only after it
        // does.
        this.add(atlasTask);
    }

    private int getPngResource(int dpiId) {
        if (dpiId == 0) {
            return R.raw.ldpi_ui_png;
        } else if (dpiId == 1) {
            return R.raw.mdpi_ui_png;
        } else if (dpiId == 2) {
            return R.raw.hdpi_ui_png;
        } else if (dpiId == 3) {
            return R.raw.xhdpi_ui_png;
        } else if (dpiId == 4) {
            return R.raw.xxhdpi_ui_png;
        } else {
            // Any id other than 0 to 4 throws here. Both lookups must list the same ids, because
            // doInit calls both.
            throw new IllegalStateException("Unexpected dpiId=" + dpiId + ", dpiScale=" + DisplayInfo.getDpiScale(dpiId));
        }
    }

    private int getBinResource(int dpiId) {
        if (dpiId == 0) {
            return R.raw.ldpi_ui_bin;
        } else if (dpiId == 1) {
            return R.raw.mdpi_ui_bin;
        } else if (dpiId == 2) {
            return R.raw.hdpi_ui_bin;
        } else if (dpiId == 3) {
            return R.raw.xhdpi_ui_bin;
        } else if (dpiId == 4) {
            return R.raw.xxhdpi_ui_bin;
        } else {
            throw new IllegalStateException("Unexpected dpiId=" + dpiId + ", dpiScale=" + DisplayInfo.getDpiScale(dpiId));
        }
    }

    @Override
    protected void doFinish(TaskEvent e) {
        super.doFinish(e);
        // The cancellation of the child task is copied into the inherited flag, so a cancelled
        // atlas load counts as a cancelled loader.
        if (atlasTask.isCancelled()) {
            myIsCancelled = true;
        }
    }

    public void clearAtlasTask() {
        // After this, getAtlasTask returns null.
        atlasTask = null;
    }

    public UiAtlasLoadTask getAtlasTask() {
        return atlasTask;
    }

    /**
     * Throws NullPointerException after clearAtlasTask.
     */
    public UiAtlas getAtlas() {
        return atlasTask.getAtlas();
    }
}
