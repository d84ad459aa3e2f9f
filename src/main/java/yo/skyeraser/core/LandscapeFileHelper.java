/*
 * Maps a landscape to files/thumbnails/<encoded id>.png; Uri.encode stops ids with slashes from
 * making subfolders, e.g. id a/b gives a%2Fb.png.
 */
package yo.skyeraser.core;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import yo.lib.gl.stage.landscape.LandscapeInfo;

public class LandscapeFileHelper {
    private final Context context;

    public LandscapeFileHelper(Context context) {
        this.context = context;
    }

    public File getThumbnailFile(LandscapeInfo info) {
        return new File(new File(context.getFilesDir(), "thumbnails"), Uri.encode(info.id) + ".png");
    }
}
