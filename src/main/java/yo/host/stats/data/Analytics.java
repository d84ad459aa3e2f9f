/*
 * Logs the photo landscape made event, with no parameters, through the system analytics.
 */
package yo.host.stats.data;

import android.os.Bundle;

import rs.lib.RsSystem;

public class Analytics {
    public static void onPhotoLandscapeMade() {
        RsSystem.getInstance().analytics.logEvent("photo_landscape_made", new Bundle());
    }
}
