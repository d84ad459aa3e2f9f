// Stand-in for the Play Store, the absent host of in-app updates: under Robolectric,
// AppUpdateManagerFactory.create hands out the app-update library's own FakeAppUpdateManager, with
// an update of the version that the system property play.update.version names, if any.
package yo.app;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric with this shadow in place, app code calling AppUpdateManagerFactory.create
 * gets a FakeAppUpdateManager.
 */
@Implements(AppUpdateManagerFactory.class)
public class ShadowAppUpdateManagerFactory {
    /**
     * The manager handed out last.
     */
    public static FakeAppUpdateManager fake;

    @Implementation
    public static AppUpdateManager create(Context context) {
        // Each call replaces fake, so Start inspects only the last manager made; fake stays null
        // if create never ran.
        fake = new FakeAppUpdateManager(context);
        String version = System.getProperty("play.update.version");
        if (version != null) {
            // The property must be a whole number within int range, or parseInt throws
            // NumberFormatException and create fails.
            fake.setUpdateAvailable(Integer.parseInt(version));
        }
        return fake;
    }
}
