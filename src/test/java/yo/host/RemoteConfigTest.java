/*
 * Checks how RemoteConfigController reads a remote config file and when it fetches again. The
 * first test writes a properties file, loads the host, and reads the derived answers against an
 * app version code of 0. The second moves the stored fetch time to show that a fetch ten minutes
 * old is reused while an older one is replaced. reset undoes the network lock, forceRefresh and
 * the file property, all process-wide.
 */
package yo.host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import rs.lib.android.util.AndroidUtil;
import rs.lib.network.NetworkAccess;
import yo.host.model.HostModel;
import yo.host.model.options.GeneralOptions;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    @After
    public void reset() {
        // The lock set by the config in the first test stays on for the whole process unless
        // undone here.
        NetworkAccess.setLocked(false);
        RemoteConfigController.forceRefresh = false;
        System.clearProperty("remote.config.file");
    }

    @Test
    public void hostLoadFetchesAndActivates() throws Exception {
        // Version code 0 is the baseline for the comparisons below: release 1 is newer, mandatory
        // 0 is not, and lock-before 1 is above it.
        assertEquals(0, AndroidUtil.getVersionCode(RuntimeEnvironment.getApplication()));
        File file = File.createTempFile("remote", ".properties");
        Files.writeString(file.toPath(), "release_version_code=1\nmandatory_version_code=0\ndiscount_percent=20\nsubscription_discount_percent=35\n"
                + "internet_access_lock_before_version_code=1\ntransient_weather_radius_meters=7000\naggressive_background_download_forbidden_since_android_api=35\n");
        System.setProperty("remote.config.file", file.getPath());
        // a fetch of an earlier test in this process is not served from the cache
        RemoteConfigController.forceRefresh = true;
        YoHost host = YoHost.getInstance();
        // Starts the host load, which runs the config fetch; idling the main looper lets the
        // values get applied before they are read.
        host.loadTask.start();
        shadowOf(Looper.getMainLooper()).idle();
        RemoteConfigController config = host.getRemoteConfigController();
        assertTrue(config.isReleaseUpdateAvailable());
        assertFalse(config.isMandatoryUpdateAvailable());
        assertEquals(20, config.getDiscountPercent());
        assertTrue(config.hasDiscount());
        assertTrue(config.isInternetAccessLocked());
        assertTrue(NetworkAccess.isLocked());
        assertTrue(config.isBackgroundDownloadForbidden());
        HostModel model = host.getModel();
        // The radius from the config reaches the location manager unchanged.
        assertEquals(7000, model.getLocationManager().getTransientWeatherRadiusMeters());
        model.getLicenseManager().setSubscribedForTest(true);
        // When subscribed, the subscription discount of 35 replaces the plain 20.
        assertEquals(35, config.getDiscountPercent());
    }

    @Test
    public void fetchesWhenNeverFetchedOrOlderThanAnHour() {
        YoHost.getInstance().loadTask.start();
        assertTrue(GeneralOptions.getRemoteConfigFetchTime() > 0);
        long tenMinutesAgo = System.currentTimeMillis() - 600000;
        // Ten minutes old, 600000 ms, is recent enough that start() keeps the stored time and does
        // not fetch.
        GeneralOptions.setRemoteConfigFetchTime(tenMinutesAgo);
        new RemoteConfigController().start();
        assertEquals(tenMinutesAgo, GeneralOptions.getRemoteConfigFetchTime());
        // 600000 + 3060000 = 3660000 ms, 61 minutes, is past the hour, so start() fetches and
        // stores a newer time.
        GeneralOptions.setRemoteConfigFetchTime(tenMinutesAgo - 3060000);
        new RemoteConfigController().start();
        assertTrue(GeneralOptions.getRemoteConfigFetchTime() > tenMinutesAgo);
    }
}
