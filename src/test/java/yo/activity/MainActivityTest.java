/*
 * Launches MainActivity from the package's launch intent and checks how it hosts its content
 * fragment. A normal launch shows a MainFragment in the dock, and launches with flag 0x00400000
 * finish at once while the first activity stays resumed. A landscape configuration change keeps
 * the same instance and fires configChangedSignal once. Setting Device.isTv before setup gives a
 * TvRootFragment, and a permission request made through the fragment's app reaches its listener
 * only when the activity gets the result. Every controller is kept in launched so tearDown can
 * destroy whatever a test leaves running.
 */
package yo.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import rs.lib.Device;
import yo.app.R;
import yo.tv.TvRootFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every controller still alive; tearDown pauses, stops and destroys each, so a
     * controller already destroyed must be removed first.
     */
    private final List<ActivityController<MainActivity>> launched = new ArrayList<>();

    private ActivityController<MainActivity> launch(int flags) {
        // Adds the flags to the real launch intent for the yo.app package, so the activity sees
        // the same action and categories as a launcher start.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage("yo.app").addFlags(flags);
        launched.add(Robolectric.buildActivity(MainActivity.class, intent));
        return launched.get(launched.size() - 1);
    }

    @After
    public void tearDown() {
        // Device.isTv is static, so a TV test would otherwise leak into later tests.
        Device.isTv = false;
        for (ActivityController<MainActivity> controller : launched) controller.pause().stop().destroy();
    }

    @Test
    public void launchShowsMainFragmentDuplicatesFinishAndRotationKeepsActivity() {
        MainActivity first = launch(0).setup().get();
        assertTrue(first.getSupportFragmentManager().findFragmentById(R.id.dock) instanceof MainFragment);
        assertTrue(first.getContentFragment().isResumed());
        for (int i = 0; i < 2; i++) {
            // Only create() is run; the duplicate must already be finishing after it.
            ActivityController<MainActivity> duplicate = launch(0x00400000).create();
            assertTrue(duplicate.get().isFinishing());
            duplicate.destroy();
            // Already destroyed above, so it is dropped to keep tearDown from destroying it a
            // second time.
            launched.remove(duplicate);
        }
        assertFalse(first.isFinishing());
        assertTrue(first.getContentFragment().isResumed());
        int[] changes = {0};
        first.configChangedSignal.add(event -> changes[0]++);
        RuntimeEnvironment.setQualifiers("+land");
        // assertSame proves that the rotation was handled in place and not by recreating the
        // activity.
        assertSame(first, launched.get(0).configurationChange().get());
        assertEquals(1, changes[0]);
    }

    @Test
    public void tvGetsTvRootFragment() {
        // Must be set before setup(), since the content fragment is chosen while the activity is
        // created.
        Device.isTv = true;
        assertTrue(launch(0).setup().get().getContentFragment() instanceof TvRootFragment);
    }

    @Test
    public void permissionRequestFromAppControllerReachesListenerGranted() {
        MainActivity activity = launch(0).setup().get();
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        int[][] result = new int[1][];
        ((MainFragment) activity.getContentFragment()).getApp().requestPermissions(permissions, results -> result[0] = results);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(permissions, request.requestedPermissions);
        // Null because the listener runs only when a result reaches the activity, not at request
        // time.
        assertNull(result[0]);
        shadowOf(app).grantPermissions(permissions);
        // The test delivers the result itself, using the request code the shadow recorded, as the
        // system would after the user answered.
        activity.onRequestPermissionsResult(request.requestCode, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(new int[]{PackageManager.PERMISSION_GRANTED}, result[0]);
    }
}
